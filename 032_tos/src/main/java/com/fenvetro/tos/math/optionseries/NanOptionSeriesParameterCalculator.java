package com.fenvetro.tos.math.optionseries;

import com.fenvetro.tos.snapshot.OptionSeriesMonthData;

/**
 * Calculates option series parameter per symbol and per option series as <code>Double.NaN</code>.
 * <p/>
 * Result value per symbol and per option series doesn't depend on any parameter.
 */
public class NanOptionSeriesParameterCalculator implements OptionSeriesParameterCalculator {
    /**
     * Stateless, so a single shared instance is enough; the private constructor blocks other
     * instances.
     */
    private static final NanOptionSeriesParameterCalculator INSTANCE =
            new NanOptionSeriesParameterCalculator();

    public static NanOptionSeriesParameterCalculator getInstance() {
        return INSTANCE;
    }

    private NanOptionSeriesParameterCalculator() {
    }

    /**
     * Both arguments are ignored, so null is accepted for either.
     */
    @Override
    public double calculate(String symbol, OptionSeriesParameterContext context) {
        return Double.NaN;
    }

    @Override
    public double calculate(OptionSeriesMonthData series, OptionSeriesParameterContext context) {
        return Double.NaN;
    }
}
