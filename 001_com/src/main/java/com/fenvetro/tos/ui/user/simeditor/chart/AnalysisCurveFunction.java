package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.math.analysis.AnalysisCalculationDataCache;

/**
 * An adapter that provides {@link CurveFunction} with {@link CurveHolder#calculateCurveFunction} method.
 */
class AnalysisCurveFunction implements CurveFunction {

    private final CurveHolder calculator;

    /**
     * Create an instance of {@link AnalysisCurveFunction}
     *
     * @param calculator notion to be adapted
     */
    AnalysisCurveFunction(CurveHolder calculator) {
        this.calculator = calculator;
    }

    /**
     * Delegates directly; the cache is passed through unchanged.
     */
    @Override
    public double func(double x, AnalysisCalculationDataCache calculationDataCache) {
        return calculator.calculateCurveFunction(x, calculationDataCache);
    }

}
