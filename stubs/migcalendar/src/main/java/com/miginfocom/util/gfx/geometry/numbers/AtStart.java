// Stand-in for com.miginfocom.util.gfx.geometry.numbers.AtStart of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * A position at a constant offset from the start (0 is the start itself).
 */
public class AtStart implements AtRefRangeNumber {
    private static final long serialVersionUID = 1L;

    private final float offset;

    public AtStart(float offset) {
        this.offset = offset;
    }

    @Override
    public float getValue(float start, float end) {
        return offset + start;
    }

    @Override
    public int getIntValue(float start, float end) {
        return Math.round(getValue(start, end));
    }
}
