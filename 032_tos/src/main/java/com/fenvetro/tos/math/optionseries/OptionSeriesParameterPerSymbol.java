package com.fenvetro.tos.math.optionseries;

/**
 * Accessor for option series parameters that depend on particular symbol.
 */
public interface OptionSeriesParameterPerSymbol {
    /**
     * May return NaN, which the default implementation returns for every symbol.
     */
    double get(String symbol);
}
