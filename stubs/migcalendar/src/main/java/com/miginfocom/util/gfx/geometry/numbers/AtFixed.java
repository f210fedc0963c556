// Stand-in for com.miginfocom.util.gfx.geometry.numbers.AtFixed of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * A position at a fixed value, whatever the reference range.
 */
public class AtFixed implements AtRefRangeNumber {
    private static final long serialVersionUID = 1L;

    private final float value;

    public AtFixed(float value) {
        this.value = value;
    }

    @Override
    public float getValue(float start, float end) {
        return value;
    }

    @Override
    public int getIntValue(float start, float end) {
        return Math.round(getValue(start, end));
    }
}
