package com.fenvetro.tos.math.optionseries;

import com.fenvetro.tos.snapshot.OptionSeriesMonthData;

/**
 * Calculates option series parameter per symbol and per option series as a globally defined parameter.
 * <p/>
 * Result value per symbol and per option series depends only on global parameter
 * (per symbol values are ignored).
 */
public class GlobalOptionSeriesParameterCalculator implements OptionSeriesParameterCalculator {
    /**
     * Stateless, so one shared instance serves all callers.
     */
    private static final GlobalOptionSeriesParameterCalculator INSTANCE =
            new GlobalOptionSeriesParameterCalculator();

    public static GlobalOptionSeriesParameterCalculator getInstance() {
        return INSTANCE;
    }

    private GlobalOptionSeriesParameterCalculator() {
    }

    @Override
    public double calculate(String symbol, OptionSeriesParameterContext context) {
        // Returns the global value, NaN if the builder never set it, whatever the symbol or the
        // European flag.
        return context.getGlobalValue();
    }

    @Override
    public double calculate(OptionSeriesMonthData series, OptionSeriesParameterContext context) {
        return context.getGlobalValue();
    }
}
