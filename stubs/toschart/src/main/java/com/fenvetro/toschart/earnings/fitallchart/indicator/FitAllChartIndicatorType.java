// Stand-in for the chart engine (com.fenvetro.toschart): the kinds of value the chart of bars
// around an earnings release shows.
package com.fenvetro.toschart.earnings.fitallchart.indicator;

public enum FitAllChartIndicatorType {
    PRICE,
    ESTIMATE,
    IMPLIED_VOLATILITY,
    HISTORICAL_VOLATILITY,
    STRADDLE
}
