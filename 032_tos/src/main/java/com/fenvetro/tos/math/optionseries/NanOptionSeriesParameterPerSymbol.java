package com.fenvetro.tos.math.optionseries;

/**
 * The option series parameter per symbol implementation which returns <code>Double.NaN</code> value
 * for any symbol.
 */
public class NanOptionSeriesParameterPerSymbol implements OptionSeriesParameterPerSymbol {
    /**
     * This is the context builder's default per-symbol source, so getValueForSymbol returns NaN
     * unless another source is set.
     */
    private static final NanOptionSeriesParameterPerSymbol INSTANCE = new NanOptionSeriesParameterPerSymbol();

    public static NanOptionSeriesParameterPerSymbol getInstance() {
        return INSTANCE;
    }

    private NanOptionSeriesParameterPerSymbol() {
    }

    @Override
    public double get(String symbol) {
        return Double.NaN;
    }
}
