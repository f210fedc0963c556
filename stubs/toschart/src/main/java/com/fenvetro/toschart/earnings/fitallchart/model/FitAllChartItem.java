// Stand-in for the chart engine (com.fenvetro.toschart): one bar of the earnings fit-all chart.
package com.fenvetro.toschart.earnings.fitallchart.model;

/**
 * A bar around an earnings release, at a bar offset from it; NaN for values it has none of.
 */
public interface FitAllChartItem {
    long getTime();

    /**
     * The offset in bars from the release bar, which is 0.
     */
    int getIndexOffset();

    double getOpen();

    double getClose();

    double getHigh();

    double getLow();

    double getImpVolatility();

    double getHistoricVolatility();

    double getStraddle();
}
