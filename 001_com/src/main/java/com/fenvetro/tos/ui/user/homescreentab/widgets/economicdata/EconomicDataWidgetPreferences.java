/*
 * Immutable value holding the widget's chart-view flag, symbol and chart color. withSymbol returns
 * a copy with only the symbol replaced. equals and hashCode cover all three fields, which lets the
 * panel skip preferences that have not changed.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import java.awt.Color;
import java.util.Objects;

class EconomicDataWidgetPreferences {

    private final boolean chartView;
    private final String symbol;
    private final Color color;

    public EconomicDataWidgetPreferences(boolean chartView, String symbol, Color color) {
        this.chartView = chartView;
        this.symbol = symbol;
        this.color = color;
    }

    public EconomicDataWidgetPreferences withSymbol(String symbol) {
        return new EconomicDataWidgetPreferences(chartView, symbol, color);
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isChartView() {
        return chartView;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass())
            return false;
        EconomicDataWidgetPreferences that = (EconomicDataWidgetPreferences) o;
        // Symbol and color may be null; Objects.equals treats two nulls as equal.
        return chartView == that.chartView &&
            Objects.equals(symbol, that.symbol) &&
            Objects.equals(color, that.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(chartView, symbol, color);
    }

}
