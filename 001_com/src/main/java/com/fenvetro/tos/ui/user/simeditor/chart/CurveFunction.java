/*
 * Maps an x value to the curve's y; the one-argument form passes a null cache.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.math.analysis.AnalysisCalculationDataCache;

public interface CurveFunction {
    double func(double x, AnalysisCalculationDataCache dataCache);

    default double func(double x) {
        return func(x, null);
    }
}
