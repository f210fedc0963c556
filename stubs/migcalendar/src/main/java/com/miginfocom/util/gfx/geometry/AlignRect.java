// Stand-in for com.miginfocom.util.gfx.geometry.AlignRect of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.gfx.geometry;

import com.miginfocom.util.gfx.geometry.numbers.AtRefRangeNumber;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Places a thing of a given size inside a reference rectangle. Each alignment is a position on the
 * range of places the thing can take, so AtStart(0) puts it at the start, AtEnd(0) against the end
 * and AtFraction(0.5f) in the middle.
 */
public class AlignRect implements Serializable {
    private static final long serialVersionUID = 1L;

    private final AtRefRangeNumber alignX;
    private final AtRefRangeNumber alignY;

    public AlignRect(AtRefRangeNumber alignX, AtRefRangeNumber alignY) {
        this.alignX = alignX;
        this.alignY = alignY;
    }

    /**
     * Where a thing of the size goes inside ref.
     */
    public Rectangle getRect(Rectangle ref, Dimension size) {
        int x = alignX.getIntValue(ref.x, ref.x + ref.width - size.width);
        int y = alignY.getIntValue(ref.y, ref.y + ref.height - size.height);
        return new Rectangle(x, y, size.width, size.height);
    }
}
