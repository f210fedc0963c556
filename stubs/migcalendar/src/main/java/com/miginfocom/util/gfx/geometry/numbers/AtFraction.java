// Stand-in for com.miginfocom.util.gfx.geometry.numbers.AtFraction of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * A position at a fraction of the way from the start to the end (0.5 is the middle).
 */
public class AtFraction implements AtRefRangeNumber {
    private static final long serialVersionUID = 1L;

    private final float fraction;

    public AtFraction(float fraction) {
        this.fraction = fraction;
    }

    @Override
    public float getValue(float start, float end) {
        return start + (end - start) * fraction;
    }

    @Override
    public int getIntValue(float start, float end) {
        return Math.round(getValue(start, end));
    }
}
