/*
 * Holds a global parameter value, a per-symbol lookup and a European flag;
 * OptionSeriesParameterCalculator implementations decide which of these values to return.
 */
package com.fenvetro.tos.math.optionseries;

/**
 * Option series parameter calculation context. Contains defined per symbol and global values of parameter.
 */
public class OptionSeriesParameterContext {
    private final double globalValue;
    private final OptionSeriesParameterPerSymbol parameterPerSymbol;
    private final boolean isEuropean;

    private OptionSeriesParameterContext(OptionSeriesParameterContext.Builder builder) {
        globalValue = builder.globalValue;
        parameterPerSymbol = builder.parameterPerSymbol;
        isEuropean = builder.isEuropean;
    }

    public double getGlobalValue() {
        return globalValue;
    }

    /**
     * Delegates to the per-symbol source; with the builder default, every symbol yields NaN.
     */
    public double getValueForSymbol(String symbol) {
        return parameterPerSymbol.get(symbol);
    }

    /**
     * EuropeanOptionSeriesParameterCalculator uses per-symbol values only when this is true, and
     * the global value otherwise.
     */
    public boolean isEuropean() {
        return isEuropean;
    }

    public static class Builder {
        private double globalValue = Double.NaN;
        /**
         * With these defaults, an unconfigured context gives NaN for both global and per-symbol
         * values and reports not European. setParameterPerSymbol expects a non-null source, since
         * getValueForSymbol calls it directly.
         */
        private OptionSeriesParameterPerSymbol parameterPerSymbol = NanOptionSeriesParameterPerSymbol.getInstance();
        private boolean isEuropean;

        public OptionSeriesParameterContext.Builder setGlobalValue(double globalValue) {
            this.globalValue = globalValue;
            return this;
        }

        public OptionSeriesParameterContext.Builder setParameterPerSymbol(OptionSeriesParameterPerSymbol parameterPerSymbol) {
            this.parameterPerSymbol = parameterPerSymbol;
            return this;
        }

        public OptionSeriesParameterContext.Builder setEuropean(boolean isEuropean) {
            this.isEuropean = isEuropean;
            return this;
        }

        public OptionSeriesParameterContext build() {
            return new OptionSeriesParameterContext(this);
        }
    }
}
