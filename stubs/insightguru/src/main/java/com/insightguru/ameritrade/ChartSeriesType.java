// Stand-in for com.insightguru.ameritrade.ChartSeriesType of the outside valuation model library,
// which no registry serves.
package com.insightguru.ameritrade;

/**
 * Whose values a chart series holds.
 */
public enum ChartSeriesType {
    /**
     * The service's values.
     */
    TREFIS,
    /**
     * The service's values with the user's changes.
     */
    USER
}
