// Stand-in for com.insightguru.ameritrade.ChartPoint of the outside valuation model library,
// which no registry serves.
package com.insightguru.ameritrade;

/**
 * The value of a driver in one year, reported or projected.
 */
public final class ChartPoint {

    private final Identifier pointIdentifier;
    private final String year;
    private final double value;
    private final boolean projected;

    ChartPoint(Identifier pointIdentifier, String year, double value, boolean projected) {
        this.pointIdentifier = pointIdentifier;
        this.year = year;
        this.value = value;
        this.projected = projected;
    }

    public Identifier getPointIdentifier() {
        return pointIdentifier;
    }

    public String getYear() {
        return year;
    }

    public double getValue() {
        return value;
    }

    /**
     * True for a forecast year, false for a reported one.
     */
    public boolean isProjected() {
        return projected;
    }

    /**
     * This point with another value.
     */
    ChartPoint withValue(double newValue) {
        return new ChartPoint(pointIdentifier, year, newValue, projected);
    }
}
