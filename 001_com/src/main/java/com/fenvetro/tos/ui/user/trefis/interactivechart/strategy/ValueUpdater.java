/*
 * Writes values into an array after clamping them to a min/max range that defaults to the full
 * finite double range.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.strategy;

public class ValueUpdater {
    private double minValue;
    private double maxValue;

    public ValueUpdater() {
        this(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public ValueUpdater(double minValue, double maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setMinValue(Double minValue) {
        // null removes the bound rather than keeping the old one.
        this.minValue = minValue == null ? -Double.MAX_VALUE : minValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue == null ? Double.MAX_VALUE : maxValue;
    }

    public double addUserValue(double[] values, int pointNumber, double addValue) {
        return setUserValue(values, pointNumber, values[pointNumber] + addValue);
    }

    public double setUserValue(double[] values, int pointNumber, double newValue) {
        return values[pointNumber] = validateBounds(newValue);
    }

    public double validateBounds(double newValue) {
        // With bounds 0 and 100, -5 gives 0 and 150 gives 100. If minValue exceeds maxValue, any
        // non-NaN input gives maxValue.
        return Math.min(Math.max(minValue, newValue), maxValue);
    }
}
