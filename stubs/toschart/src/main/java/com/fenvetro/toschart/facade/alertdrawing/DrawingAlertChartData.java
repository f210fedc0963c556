// Stand-in for the chart engine (com.fenvetro.toschart): a drawing alert as a chart shows it.
package com.fenvetro.toschart.facade.alertdrawing;

import com.dxfeed.event.candle.CandleSymbol;

public class DrawingAlertChartData {
    private final long alertId;
    private final CandleSymbol symbol;
    private final double price;
    private final double pricePerBarIncrement;
    private final String description;
    private final DrawingAlertCondition condition;

    public DrawingAlertChartData(long alertId, CandleSymbol symbol, double price, double pricePerBarIncrement,
                                 String description, DrawingAlertCondition condition) {
        this.alertId = alertId;
        this.symbol = symbol;
        this.price = price;
        this.pricePerBarIncrement = pricePerBarIncrement;
        this.description = description;
        this.condition = condition;
    }

    public long getAlertId() {
        return alertId;
    }

    public CandleSymbol getSymbol() {
        return symbol;
    }

    public double getPrice() {
        return price;
    }

    public double getPricePerBarIncrement() {
        return pricePerBarIncrement;
    }

    public String getDescription() {
        return description;
    }

    public DrawingAlertCondition getCondition() {
        return condition;
    }
}
