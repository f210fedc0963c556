// Stand-in for the chart engine (com.fenvetro.toschart): how the values of the chart of bars
// around an earnings release are written.
package com.fenvetro.toschart.earnings.fitallchart.view;

import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicatorType;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.util.function.DoubleFunction;
import java.util.function.Supplier;

/**
 * Prices and straddles are written in the price format of the symbol; volatilities and estimates
 * with two decimals.
 */
public class FitAllValueFormatProvider {
    private final TickSizeProvider tickSizeProvider;
    private final Supplier<String> symbolSupplier;

    /**
     * @param symbolSupplier the symbol of the chart, asked each time a formatter is made
     */
    public FitAllValueFormatProvider(TickSizeProvider tickSizeProvider, Supplier<String> symbolSupplier) {
        this.tickSizeProvider = tickSizeProvider;
        this.symbolSupplier = symbolSupplier;
    }

    public DoubleFunction<String> getFormatter(FitAllChartIndicatorType type) {
        switch (type) {
            case PRICE:
            case STRADDLE:
                return tickSizeProvider.getPriceFormat(symbolSupplier.get())::format;
            default:
                return value -> String.format("%.2f", value);
        }
    }
}
