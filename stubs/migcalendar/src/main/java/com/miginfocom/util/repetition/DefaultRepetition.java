// Stand-in for com.miginfocom.util.repetition.DefaultRepetition of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.util.repetition;

import com.miginfocom.util.gfx.geometry.numbers.AtRefRangeNumber;

import java.io.Serializable;

/**
 * Which cells of a run get a thing (such as a header label) and where in the cell it goes: every
 * interval-th cell from the first, inside the part of the cell from start to end.
 */
public class DefaultRepetition implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int first;
    private final int interval;
    private final AtRefRangeNumber start;
    private final AtRefRangeNumber end;

    /**
     * @param start where the part begins in the cell, or null for the cell's start
     * @param end where the part ends in the cell, or null for the cell's end
     */
    public DefaultRepetition(int first, int interval, AtRefRangeNumber start, AtRefRangeNumber end) {
        this.first = first;
        this.interval = interval;
        this.start = start;
        this.end = end;
    }

    /**
     * True when the cell at index gets the thing.
     */
    public boolean isRepeated(int index) {
        return index >= first && (interval <= 1 || (index - first) % interval == 0);
    }

    /**
     * The part of the cell from cellStart to cellEnd that the thing goes in, as {start, end}.
     */
    public int[] getSpan(int cellStart, int cellEnd) {
        int s = start != null ? start.getIntValue(cellStart, cellEnd) : cellStart;
        int e = end != null ? end.getIntValue(cellStart, cellEnd) : cellEnd;
        return new int[] {s, Math.max(s, e)};
    }
}
