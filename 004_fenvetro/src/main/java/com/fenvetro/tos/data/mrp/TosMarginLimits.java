/*
 * Holds two futures intraday margin floors, a margin rate and a net liquidation requirement, fixed
 * once built through the nested Builder. A Builder starts from 0.10 and 5000, so DEFAULT carries
 * exactly those values. Equality and hashing use both numbers.
 */
package com.fenvetro.tos.data.mrp;

import java.io.Serializable;

public class TosMarginLimits implements MarginLimits, Serializable {

    public static TosMarginLimits DEFAULT = new Builder().build();

    private final double futuresIntradayMarginMinimum;
    private final double futuresIntradayNetLiqReqMinimum;

    private TosMarginLimits(Builder builder) {
        this.futuresIntradayMarginMinimum = builder.futureMarginRateMinimum;
        this.futuresIntradayNetLiqReqMinimum = builder.futuresMarginNetLiqReqMinimum;
    }

    public double getFuturesIntradayMarginMinimum() {
        return futuresIntradayMarginMinimum;
    }

    public double getFuturesIntradayNetLiqReqMinimum() {
        return futuresIntradayNetLiqReqMinimum;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TosMarginLimits)) {
            return false;
        }
        TosMarginLimits marginLimits = (TosMarginLimits) o;

        // Uses primitive == on the doubles, so a NaN floor never equals anything, including
        // itself.
        return futuresIntradayMarginMinimum == marginLimits.futuresIntradayMarginMinimum
                && futuresIntradayNetLiqReqMinimum == marginLimits.futuresIntradayNetLiqReqMinimum;
    }

    @Override
    public int hashCode() {
        int result = ((Double) futuresIntradayMarginMinimum).hashCode();
        result = 31 * result + ((Double) futuresIntradayNetLiqReqMinimum).hashCode();
        return result;
    }

    public static class Builder {
        /**
         * These defaults apply to any field whose setter is not called before build().
         */
        private double futureMarginRateMinimum = 0.10;
        private double futuresMarginNetLiqReqMinimum = 5000;

        public Builder() {

        }

        /**
         * Neither setter checks the range; each returns the builder so calls can be chained before
         * build().
         */
        public Builder setFuturesIntradayMarginMinimum(double futureMarginRateFloor) {
            this.futureMarginRateMinimum = futureMarginRateFloor;
            return this;
        }

        public Builder setFuturesIntradayNetLiqReqMinimum(double futuresMarginnetLiqReqFloor) {
            this.futuresMarginNetLiqReqMinimum = futuresMarginnetLiqReqFloor;
            return this;
        }

        public TosMarginLimits build() {
            return new TosMarginLimits(this);
        }
    }
}
