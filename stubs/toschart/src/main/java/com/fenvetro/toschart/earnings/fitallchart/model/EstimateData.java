// Stand-in for the chart engine (com.fenvetro.toschart): one earnings estimate.
package com.fenvetro.toschart.earnings.fitallchart.model;

/**
 * An estimated value with its low and high; NaN where one is not known.
 */
public interface EstimateData {
    double getValue();

    double getLow();

    double getHigh();
}
