/*
 * Holds three immutable flags saying which groups of volatility calculator log output are wanted;
 * instances come only from Builder or the shared NO_LOGGING constant, because the constructor is
 * private.
 */
package com.fenvetro.tos.qdext.volatility;

/**
 * Configurator for {@link VolatilityCalculatorLogger}
 */
public class VolatilityCalculatorLoggerFilter {

    /**
     * All three flags are off; this is the instance build returns whenever nothing is enabled.
     */
    public static final VolatilityCalculatorLoggerFilter NO_LOGGING = new VolatilityCalculatorLoggerFilter(false, false, false);

    private final boolean logSmiles;
    private final boolean logInputParameters;
    private final boolean logPrices;

    private VolatilityCalculatorLoggerFilter(boolean logSmiles, boolean logInputParameters, boolean logPrices) {
        this.logSmiles = logSmiles;
        this.logInputParameters = logInputParameters;
        this.logPrices = logPrices;
    }

    public boolean shouldLogSmiles() {
        return this.logSmiles;
    }

    public boolean shouldLogInputParameters() {
        return this.logInputParameters;
    }

    public boolean shouldLogPrices() {
        return this.logPrices;
    }

    /**
     * Flags default to false, so any setter not called leaves that group off.
     */
    public static class Builder {

        private boolean logSmiles;
        private boolean logInputParameters;
        private boolean logPrices;

        public Builder setLogSmiles(boolean logSmiles) {
            this.logSmiles = logSmiles;
            return this;
        }

        public Builder setLogInputParameters(boolean logInputParameters) {
            this.logInputParameters = logInputParameters;
            return this;
        }

        public Builder setLogPrices(boolean logPrices) {
            this.logPrices = logPrices;
            return this;
        }

        public VolatilityCalculatorLoggerFilter build() {
            // With every flag off, build returns the same NO_LOGGING object rather than a new one,
            // so such results compare equal by reference.
            if (!logSmiles && !logInputParameters && !logPrices) {
                return NO_LOGGING; // reuse shared instance
            }
            return new VolatilityCalculatorLoggerFilter(logSmiles, logInputParameters, logPrices);
        }
    }
}
