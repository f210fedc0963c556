/*
 * Holds the analysts' mean, high and low estimates of one earnings figure. The constructor sets
 * them once and stores them as given, with no check on their order.
 */
package com.fenvetro.tos.earnings;

/**
 * The consensus of the analysts' estimates of an earnings figure.
 */
public class Consensus implements EarningsValues {
    private final double mean;
    private final double high;
    private final double low;

    public Consensus(double mean, double high, double low) {
        this.mean = mean;
        this.high = high;
        this.low = low;
    }

    @Override
    public double getMean() {
        return mean;
    }

    @Override
    public double getHigh() {
        return high;
    }

    @Override
    public double getLow() {
        return low;
    }
}
