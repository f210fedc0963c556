/*
 * Immutable triple of an estimate's value with its low and high bounds, where NaN marks a missing
 * number.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;

import java.util.Objects;

class EstimateDataImpl implements EstimateData {
    /**
     * Shared placeholder with all three values NaN; EstimatesPerType seeds every source with it,
     * and its statistics filter skips NaN, so it adds nothing to the statistics.
     */
    public static final EstimateDataImpl EMPTY = new EstimateDataImpl(Double.NaN, Double.NaN, Double.NaN);
    private final double value;
    private final double low;
    private final double high;

    public EstimateDataImpl(double value, double low, double high) {
        this.value = value;
        this.low = low;
        this.high = high;
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public double getLow() {
        return low;
    }

    @Override
    public double getHigh() {
        return high;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        EstimateDataImpl that = (EstimateDataImpl) o;
        // Double.compare treats NaN as equal to NaN, so any all-NaN instance equals EMPTY.
        return Double.compare(that.value, value) == 0 && Double.compare(that.low, low) == 0 &&
            Double.compare(that.high, high) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, low, high);
    }
}
