/*
 * Holds a quote widget's settings as an immutable value: chart or numbers view, symbol,
 * aggregation period and color. withSymbol returns a copy that differs only in the symbol. equals
 * and hashCode compare all four fields, which lets QuoteWidgetPanel.setPreferences skip settings
 * equal to its current ones.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.quote;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import java.awt.Color;
import java.util.Objects;

class QuoteWidgetPreferences {
    private final boolean chartView;
    private final String symbol;
    private final ChartAggregationPeriod aggregationPeriod;
    private final Color color;
    public QuoteWidgetPreferences(
        boolean chartView,
        String symbol,
        ChartAggregationPeriod aggregationPeriod,
        Color color)
    {
        this.chartView = chartView;
        this.symbol = symbol;
        this.aggregationPeriod = aggregationPeriod;
        this.color = color;
    }

    /**
     * Leaves this instance unchanged, and carries the other three fields over as they are.
     */
    public QuoteWidgetPreferences withSymbol(String symbol) {
        return new QuoteWidgetPreferences(chartView, symbol, aggregationPeriod, color);
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isChartView() {
        return chartView;
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        QuoteWidgetPreferences that = (QuoteWidgetPreferences) o;
        return chartView == that.chartView &&
            Objects.equals(symbol, that.symbol) &&
            Objects.equals(aggregationPeriod, that.aggregationPeriod) &&
            Objects.equals(color, that.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(chartView, symbol, aggregationPeriod, color);
    }
}
