/*
 * Holds one named, coloured slice whose value starts at zero and may be negative; the ring sizes
 * its arc by the value's magnitude.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.donut;

public class DonutSlice {
    private double value;
    private final DonutColor color;
    private final String name;

    public DonutSlice(DonutColor color, String name) {
        this.color = color;
        this.name = name;
    }

    public DonutColor getColor() {
        return color;
    }

    public boolean setValue(double newValue) {
        // Compares with ==, so setting NaN always counts as a change, and switching between 0.0
        // and -0.0 does not.
        if (value == newValue) return false;
        this.value = newValue;
        return true;
    }

    public double getValue() {
        return value;
    }

    double getAbsValue() {
        return Math.abs(value);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (anObject instanceof DonutSlice) {
            DonutSlice that = (DonutSlice) anObject;
            return this.value == that.value &&
                    color.equals(that.color) &&
                    name.equals(that.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Leaves the value out so the hash stays fixed while a slice is a key in the ring's colour
        // map. Equal slices still hash alike, because equals also compares colour and name.
        int result = color.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
