package com.fenvetro.tos.math.optionseries;

import com.fenvetro.tos.snapshot.OptionSeriesMonthData;

/**
 * Options series parameter calculator. Its implementation can be used independently as a strategy for specifying
 * methods to calculate option series parameter per particular symbol and option series.
 * E.g. generic parameter calculator may define method which calculates parameter based on global properties,
 * and per symbol properties.
 */
public interface OptionSeriesParameterCalculator {
    /**
     * Calculates option series parameter for given symbol based on given context.
     *
     * @param symbol  non-empty symbol
     * @param context non-null context used as a source of parameter
     */
    double calculate(String symbol, OptionSeriesParameterContext context);

    /**
     * Calculates option series parameter for given option series monthly data based on given context.
     *
     * @param series  option series monthly data
     * @param context non-null context used as a source of parameter
     */
    double calculate(OptionSeriesMonthData series, OptionSeriesParameterContext context);
}
