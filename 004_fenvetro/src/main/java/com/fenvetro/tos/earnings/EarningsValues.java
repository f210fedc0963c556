package com.fenvetro.tos.earnings;

/**
 * The mean, high and low of an earnings figure; figures that are not known are NaN.
 */
public interface EarningsValues {
    /**
     * Values of a figure that is not known.
     */
    EarningsValues NULL = new EarningsValues() {
        @Override
        public double getMean() {
            return Double.NaN;
        }

        @Override
        public double getHigh() {
            return Double.NaN;
        }

        @Override
        public double getLow() {
            return Double.NaN;
        }
    };

    double getMean();

    double getHigh();

    double getLow();
}
