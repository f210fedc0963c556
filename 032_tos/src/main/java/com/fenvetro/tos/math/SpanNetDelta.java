package com.fenvetro.tos.math;

/**
 * The datatype that contains four delta values: positive, negative, position and allocated delta
 */
public class SpanNetDelta {
    private double positiveDelta;
    private double negativeDelta;
    private double positionDelta;
    /**
     * Not set by the constructor, so it stays 0 until setAllocatedDelta is called. TierDelta
     * copies it into each DeltaPair.
     */
    private double allocatedDelta;

    /**
     * allocatedDelta keeps its default of 0 here.
     */
    public SpanNetDelta(double positiveDelta, double negativeDelta, double positionDelta) {
        this.positiveDelta = positiveDelta;
        this.negativeDelta = negativeDelta;
        this.positionDelta = positionDelta;
    }

    /**
     * Returns positive delta
     * @return positive delta
     */
    public double getPositiveDelta() { return positiveDelta; }

    /**
     * Sets positive delta
     * @param positiveDelta positive delta
     */
    public void setPositiveDelta(double positiveDelta) { this.positiveDelta = positiveDelta; }

    /**
     * Returns negative delta
     * @return negative delta
     */
    public double getNegativeDelta() { return negativeDelta; }

    /**
     * Sets negative delta
     * @param negativeDelta negative delta
     */
    public void setNegativeDelta(double negativeDelta) { this.negativeDelta = negativeDelta; }

    /**
     * Returns position delta doubleValue
     * @return position delta doubleValue
     */
    public double getPositionDelta() { return positionDelta; }

    /**
     * Sets position delta doubleValue
     * @param positionDelta position delta doubleValue
     */
    public void setPositionDelta(double positionDelta) { this.positionDelta = positionDelta; }

    /**
     * Returns allocated delta
     * @return allocated delta
     */
    public double getAllocatedDelta() { return allocatedDelta; }

    /**
     * Sets allocated delta
     * @param allocatedDelta allocated delta
     */
    public void setAllocatedDelta(double allocatedDelta) { this.allocatedDelta = allocatedDelta; }
}
