/*
 * Extends AccountRunningValues with four cash amounts, and a nested Builder adds a setter for
 * each. The protected constructor lets super(builder) fill the inherited fields before copying
 * these four, so instances come from Builder.build(). The Builder's copy constructor lets a caller
 * start from an existing instance, change some values and build a new object while the original
 * stays unchanged.
 */
package com.fenvetro.tos.data;

public class NgOmsAccountRunningValues extends AccountRunningValues {

    private final double marginSettledCashAmount;
    private final double shortSettledCashAmount;
    private final double cashSettledCashAmount;
    private final double futuresCash;

    protected NgOmsAccountRunningValues(Builder builder) {
        super(builder);
        this.marginSettledCashAmount = builder.marginSettledCashAmount;
        this.shortSettledCashAmount = builder.shortSettledCashAmount;
        this.cashSettledCashAmount = builder.cashSettledCashAmount;
        this.futuresCash = builder.futuresCash;
    }

    @Override
    public double getCashSettledCashAmount() {
        return cashSettledCashAmount;
    }

    @Override
    public double getMarginSettledCashAmount() {
        return marginSettledCashAmount;
    }

    @Override
    public double getShortSettledCashAmount() {
        return shortSettledCashAmount;
    }

    public double getFuturesCash() {
        return futuresCash;
    }

    private static final long serialVersionUID = 2346394391211679394L;

    public static class Builder extends AccountRunningValues.Builder {

        /**
         * Unset amounts stay 0.0, so a new Builder yields zero for any amount that is never set.
         */
        private double marginSettledCashAmount;
        private double shortSettledCashAmount;
        private double cashSettledCashAmount;
        private double futuresCash;

        public Builder() {
        }

        /**
         * Reads the given instance's fields directly, so it must not be null; inherited values are
         * copied by the superclass constructor.
         */
        public Builder(NgOmsAccountRunningValues runningValues) {
            super(runningValues);
            this.marginSettledCashAmount = runningValues.marginSettledCashAmount;
            this.shortSettledCashAmount = runningValues.shortSettledCashAmount;
            this.cashSettledCashAmount = runningValues.cashSettledCashAmount;
            this.futuresCash = runningValues.futuresCash;
        }

        /**
         * Each setter returns this so calls can be chained before build.
         */
        public Builder setMarginSettledCashAmount(double marginSettledCashAmount) {
            this.marginSettledCashAmount = marginSettledCashAmount;
            return this;
        }

        public Builder setShortSettledCashAmount(double shortSettledCashAmount) {
            this.shortSettledCashAmount = shortSettledCashAmount;
            return this;
        }

        public Builder setCashSettledCashAmount(double cashSettledCashAmount) {
            this.cashSettledCashAmount = cashSettledCashAmount;
            return this;
        }

        public Builder setFuturesCash(double futuresCash) {
            this.futuresCash = futuresCash;
            return this;
        }

        /**
         * Overridden with the narrower return type, so build from this Builder yields
         * NgOmsAccountRunningValues without a cast.
         */
        @Override
        public NgOmsAccountRunningValues build() {
            return new NgOmsAccountRunningValues(this);
        }
    }
}
