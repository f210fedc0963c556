package com.fenvetro.tos.thinkscript.data;

/**
 * A double that generated script code changes in place: the accumulator of a fold.
 */
public class MutableDouble {
    private double value;

    public double get() {
        return value;
    }

    public void set(double value) {
        this.value = value;
    }
}
