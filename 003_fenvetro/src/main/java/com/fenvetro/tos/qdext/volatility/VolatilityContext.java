/*
 * Bundles the inputs volatility calculations read: a quotes ratio, an arbitrage-free price source
 * per symbol, a European-style flag, interest rate and dividend yield calculators with their
 * per-symbol sources, a zero-size quote filter flag and a smile price strategy. A Builder collects
 * the values, and build() copies them into final fields, so a built context never changes while
 * the builder can still be reused. The rate and yield getters each assemble a fresh
 * OptionSeriesParameterContext from the stored flag and per-symbol source plus a global value.
 * They then hand that context, with the option series, to the matching calculator.
 */
package com.fenvetro.tos.qdext.volatility;

import com.fenvetro.tos.enums.MarkPriceCalculationStrategy;
import com.fenvetro.tos.math.ArbFreePricePerSymbol;
import com.fenvetro.tos.math.NanArbFreePricePerSymbol;
import com.fenvetro.tos.math.optionseries.NanOptionSeriesParameterCalculator;
import com.fenvetro.tos.math.optionseries.NanOptionSeriesParameterPerSymbol;
import com.fenvetro.tos.math.optionseries.OptionSeriesParameterCalculator;
import com.fenvetro.tos.math.optionseries.OptionSeriesParameterContext;
import com.fenvetro.tos.math.optionseries.OptionSeriesParameterPerSymbol;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;

/**
 * A re-usable, immutable set of parameters for volatility calculations. Instances are created via {@link Builder}.
 */
public class VolatilityContext {

    /**
     * Default context, built with all default builder values.
     */
    public static final VolatilityContext DEFAULT = new Builder().build();

    /**
     * Being a compile-time constant, this value is already usable when DEFAULT above is built
     * during class initialization, even though it is declared later; the builder starts
     * quotesRatio from it.
     */
    public static final double MIN_AVAILABLE_QUOTES_RATIO = 0.5;

    /**
     * Only returned by getQuotesRatio; no method in this class reads it in a calculation.
     */
    private final double quotesRatio;
    private final ArbFreePricePerSymbol arbFreePerSymbol;

    private final boolean isEuropean;

    private final OptionSeriesParameterCalculator interestRateCalculator;
    /**
     * Unlike the dividend yield, the global interest rate is fixed at build time; getDividendYield
     * instead takes its global value as an argument on each call.
     */
    private final double globalInterestRate;
    private final OptionSeriesParameterPerSymbol interestRatePerSymbol;

    private final OptionSeriesParameterCalculator dividendYieldCalculator;
    private final OptionSeriesParameterPerSymbol dividendYieldPerSymbol;

    private final boolean filterZeroQuoteSizes;

    private final MarkPriceCalculationStrategy smilePriceCalculationStrategy;

    /**
     * Copies every builder field once, so later setter calls on the same builder affect only
     * contexts built afterwards; the referenced sources and calculators are shared with the
     * builder, not copied.
     */
    private VolatilityContext(Builder builder) {
        this.quotesRatio = builder.quotesRatio;
        this.arbFreePerSymbol = builder.arbFreePerSymbol;

        this.isEuropean = builder.isEuropean;

        this.interestRateCalculator = builder.interestRateCalculator;
        this.globalInterestRate = builder.globalInterestRate;
        this.interestRatePerSymbol = builder.interestRatePerSymbol;

        this.dividendYieldCalculator = builder.dividendYieldCalculator;
        this.dividendYieldPerSymbol = builder.dividendYieldPerSymbol;

        this.filterZeroQuoteSizes = builder.filterZeroQuoteSizes;

        this.smilePriceCalculationStrategy = builder.smilePriceCalculationStrategy;
    }

    public double getQuotesRatio() {
        return this.quotesRatio;
    }

    /**
     * Get arb-free price for a symbol
     */
    public double getArbFreePrice(String symbol) {
        // A null source given to the builder makes this throw NullPointerException; with builder
        // defaults the value comes from the shared NanArbFreePricePerSymbol instance.
        return this.arbFreePerSymbol.get(symbol);
    }

    /**
     * Calculates the interest rate for the given option series using the global and per-symbol interest rates.
     */
    public double getInterestRate(OptionSeriesMonthData optionSeries) {
        // A new parameter context is built on every call from the three stored values, so the
        // calculator always sees this instance's settings; with builder defaults the global rate
        // passed in is NaN.
        OptionSeriesParameterContext context = new OptionSeriesParameterContext.Builder()
            .setGlobalValue(globalInterestRate)
            .setParameterPerSymbol(interestRatePerSymbol)
            .setEuropean(isEuropean)
            .build();
        return interestRateCalculator.calculate(optionSeries, context);
    }

    public double getGlobalInterestRate() {
        return globalInterestRate;
    }

    /**
     * Calculates the dividend yield for the given option series using the given global and per-symbol dividend yields.
     */
    public double getDividendYield(OptionSeriesMonthData optionSeries, double globalDividendYield) {
        // Same flow as getInterestRate, except that the global value is the caller's argument,
        // letting one context serve different global yields.
        OptionSeriesParameterContext context = new OptionSeriesParameterContext.Builder()
                .setGlobalValue(globalDividendYield)
                .setParameterPerSymbol(dividendYieldPerSymbol)
                .setEuropean(isEuropean)
                .build();
        return dividendYieldCalculator.calculate(optionSeries, context);
    }

    public boolean shouldFilterZeroQuoteSizes() {
        return filterZeroQuoteSizes;
    }

    public MarkPriceCalculationStrategy getSmilePriceCalculationStrategy() {
        return smilePriceCalculationStrategy;
    }

    public static class Builder {
        /**
         * These defaults are what DEFAULT carries: ratio 0.5, the Nan-named shared sources and
         * calculators, a NaN global rate, isEuropean false, no zero-size filtering and the LEGACY
         * strategy.
         */
        private double quotesRatio = MIN_AVAILABLE_QUOTES_RATIO;
        private ArbFreePricePerSymbol arbFreePerSymbol = NanArbFreePricePerSymbol.getInstance();

        private boolean isEuropean = false;

        private OptionSeriesParameterCalculator interestRateCalculator = NanOptionSeriesParameterCalculator.getInstance();
        private double globalInterestRate = Double.NaN;
        private OptionSeriesParameterPerSymbol interestRatePerSymbol = NanOptionSeriesParameterPerSymbol.getInstance();

        private OptionSeriesParameterCalculator dividendYieldCalculator = NanOptionSeriesParameterCalculator.getInstance();
        private OptionSeriesParameterPerSymbol dividendYieldPerSymbol = NanOptionSeriesParameterPerSymbol.getInstance();

        private boolean filterZeroQuoteSizes = false;

        private MarkPriceCalculationStrategy smilePriceCalculationStrategy = MarkPriceCalculationStrategy.LEGACY;

        /**
         * Set ratio for quotes based calculations (e.g. arbitrage free price), default is 0.5.
         */
        public Builder setQuotesRatio(double quotesRatio) {
            this.quotesRatio = quotesRatio;
            return this;
        }

        /**
         * Set arbitrage free price source per symbol
         */
        public Builder setArbFreePerSymbol(ArbFreePricePerSymbol arbFreePerSymbol) {
            this.arbFreePerSymbol = arbFreePerSymbol;
            return this;
        }

        /**
         * Specifies whether the option is European-style
         */
        public Builder setEuropean(boolean european) {
            isEuropean = european;
            return this;
        }

        public Builder setInterestRateCalculator(OptionSeriesParameterCalculator interestRateCalculator) {
            this.interestRateCalculator = interestRateCalculator;
            return this;
        }

        public Builder setGlobalInterestRate(double globalInterestRate) {
            this.globalInterestRate = globalInterestRate;
            return this;
        }

        public Builder setInterestRatePerSymbol(OptionSeriesParameterPerSymbol interestRatePerSymbol) {
            this.interestRatePerSymbol = interestRatePerSymbol;
            return this;
        }

        public Builder setDividendYieldCalculator(OptionSeriesParameterCalculator dividendYieldCalculator) {
            this.dividendYieldCalculator = dividendYieldCalculator;
            return this;
        }

        public Builder setDividendYieldPerSymbol(OptionSeriesParameterPerSymbol dividendYieldPerSymbol) {
            this.dividendYieldPerSymbol = dividendYieldPerSymbol;
            return this;
        }

        public Builder setFilterZeroQuoteSizes(boolean filterZeroQuoteSizes) {
            this.filterZeroQuoteSizes = filterZeroQuoteSizes;
            return this;
        }

        public Builder setSmilePriceCalculationStrategy(MarkPriceCalculationStrategy smilePriceCalculationStrategy) {
            this.smilePriceCalculationStrategy = smilePriceCalculationStrategy;
            return this;
        }

        /**
         * Each call yields a new, independent context from the current builder state, so one
         * builder can produce several contexts with small changes between calls.
         */
        public VolatilityContext build() {
            return new VolatilityContext(this);
        }
    }
}
