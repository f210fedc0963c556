// Stand-in for the chart engine (com.fenvetro.toschart): the values the earnings compare chart
// can show, one chart each.
package com.fenvetro.toschart.earnings.comparechart.model;

public enum DataType {
    IMPLIED_VOLATILITY("Implied Volatility"),
    HISTORICAL_VOLATILITY("Historical Volatility"),
    STRADDLE("Straddle Price"),
    STOCK_PRICE("Stock Price");

    private final String title;

    DataType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
