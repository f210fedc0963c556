// Stand-in for com.miginfocom.util.gfx.geometry.SizeSpec of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.gfx.geometry;

import com.miginfocom.util.gfx.geometry.numbers.AtRefRangeNumber;

import java.io.Serializable;

/**
 * A size: a preferred one with an optional smallest and largest, each read against the space
 * there is (a fixed number ignores it).
 */
public class SizeSpec implements Serializable {
    private static final long serialVersionUID = 1L;

    private final AtRefRangeNumber preferred;
    private final AtRefRangeNumber min;
    private final AtRefRangeNumber max;

    public SizeSpec(AtRefRangeNumber preferred, AtRefRangeNumber min, AtRefRangeNumber max) {
        this.preferred = preferred;
        this.min = min;
        this.max = max;
    }

    /**
     * The size in pixels when available pixels are there.
     */
    public int getSize(int available) {
        int size = preferred != null ? preferred.getIntValue(0, available) : available;
        if (min != null)
            size = Math.max(size, min.getIntValue(0, available));
        if (max != null)
            size = Math.min(size, max.getIntValue(0, available));
        return size;
    }
}
