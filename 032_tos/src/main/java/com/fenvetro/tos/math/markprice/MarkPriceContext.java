/*
 * Bundles the quote data and option parameters that a MarkPriceCalculator reads, and is built only
 * through the nested Builder. Builder fields start at neutral defaults, setters overwrite them in
 * any order, and build copies them into final fields, so a context never changes after creation.
 * The copying Builder constructor lets callers derive a modified context from an existing one.
 */
package com.fenvetro.tos.math.markprice;

/**
 * Contains information used by {@link MarkPriceCalculator} to calculate mark price.
 * <p/>
 * <b>NB</b> Currently methods of this class are intended to be used <b>only inside</b> implementations of
 * {@link MarkPriceCalculator}. Outside code should consider this class as opaque.
 */
public class MarkPriceContext {
    /**
     * Shared context built from the Builder defaults alone: every price and the strike are NaN,
     * the factor is 1 and the option is not European.
     */
    public static final MarkPriceContext EMPTY = new MarkPriceContext.Builder().build();

    private final String symbol;
    private final double last;
    private final double bid;
    private final double ask;
    /**
     * ArbFreeMarkPriceCalculator returns this value as the mark without further checks.
     */
    private final double arbFree;

    /**
     * LegacyMarkPriceCalculator passes this as the strike to the last-based and middle bid/ask
     * calculations.
     */
    private final double coercedStrike;
    private final double underlyingPrice;
    private final double underlyingFactor;
    private final boolean europeanOption;
    private final String additionalUnderlyings;

    /**
     * Reachable only from Builder.build; because each field is copied, later builder changes never
     * reach an already built context.
     */
    private MarkPriceContext(MarkPriceContext.Builder builder) {
        symbol = builder.symbol;
        last = builder.last;
        bid = builder.bid;
        ask = builder.ask;
        arbFree = builder.arbFree;
        coercedStrike = builder.coercedStrike;
        underlyingPrice = builder.underlyingPrice;
        underlyingFactor = builder.underlyingFactor;
        europeanOption = builder.europeanOption;
        additionalUnderlyings = builder.additionalUnderlyings;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getLast() {
        return last;
    }

    public double getBid() {
        return bid;
    }

    public double getAsk() {
        return ask;
    }

    public double getArbFree() {
        return arbFree;
    }

    public double getCoercedStrike() {
        return coercedStrike;
    }

    public double getUnderlyingPrice() {
        return underlyingPrice;
    }

    public double getUnderlyingFactor() {
        return underlyingFactor;
    }

    public boolean isEuropeanOption() {
        return europeanOption;
    }

    public String getAdditionalUnderlyings() {
        return additionalUnderlyings;
    }

    public static class Builder {
        private String symbol = "";
        /**
         * NaN marks missing data. In LastMarkPriceCalculator a NaN bid or ask fails the positive
         * check, so last is not clamped, and a NaN last becomes 0 when bid or ask is present.
         */
        private double last = Double.NaN;
        private double bid = Double.NaN;
        private double ask = Double.NaN;
        private double arbFree = Double.NaN;

        private double coercedStrike = Double.NaN;
        private double underlyingPrice = Double.NaN;
        private double underlyingFactor = 1;
        private boolean europeanOption = false;
        private String additionalUnderlyings;

        public Builder() {
        }

        /**
         * Copies every field of an existing context, so a caller can change a few values and build
         * a new context while the source stays as it was.
         */
        public Builder(MarkPriceContext context) {
            symbol = context.symbol;

            last = context.last;
            bid = context.bid;
            ask = context.ask;
            arbFree = context.arbFree;

            coercedStrike = context.coercedStrike;
            underlyingPrice = context.underlyingPrice;
            underlyingFactor = context.underlyingFactor;
            europeanOption = context.europeanOption;
            additionalUnderlyings = context.additionalUnderlyings;
        }

        /**
         * Setters return this for chaining and store values as given, with no check for NaN, null
         * or range.
         */
        public MarkPriceContext.Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public MarkPriceContext.Builder setLast(double last) {
            this.last = last;
            return this;
        }

        public MarkPriceContext.Builder setBid(double bid) {
            this.bid = bid;
            return this;
        }

        public MarkPriceContext.Builder setAsk(double ask) {
            this.ask = ask;
            return this;
        }

        public MarkPriceContext.Builder setArbFree(double arbFree) {
            this.arbFree = arbFree;
            return this;
        }

        public MarkPriceContext.Builder setCoercedStrike(double coercedStrike) {
            this.coercedStrike = coercedStrike;
            return this;
        }

        public MarkPriceContext.Builder setUnderlyingPrice(double underlyingPrice) {
            this.underlyingPrice = underlyingPrice;
            return this;
        }

        public MarkPriceContext.Builder setUnderlyingFactor(double underlyingFactor) {
            this.underlyingFactor = underlyingFactor;
            return this;
        }

        public MarkPriceContext.Builder setEuropeanOption(boolean isEuropeanOption) {
            this.europeanOption = isEuropeanOption;
            return this;
        }

        public MarkPriceContext.Builder setAdditionalUnderlyings(String additionalUnderlyings) {
            this.additionalUnderlyings = additionalUnderlyings;
            return this;
        }

        /**
         * Each call creates a fresh context from the current builder state, so one builder can
         * produce several contexts.
         */
        public MarkPriceContext build() {
            return new MarkPriceContext(this);
        }
    }
}
