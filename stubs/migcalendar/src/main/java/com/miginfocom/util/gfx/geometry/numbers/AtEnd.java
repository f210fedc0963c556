// Stand-in for com.miginfocom.util.gfx.geometry.numbers.AtEnd of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * A position at a constant offset from the end (negative offsets lie inside the range).
 */
public class AtEnd implements AtRefRangeNumber {
    private static final long serialVersionUID = 1L;

    private final float offset;

    public AtEnd(float offset) {
        this.offset = offset;
    }

    @Override
    public float getValue(float start, float end) {
        return offset + end;
    }

    @Override
    public int getIntValue(float start, float end) {
        return Math.round(getValue(start, end));
    }
}
