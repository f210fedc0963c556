// Stand-in for com.miginfocom.util.gfx.geometry.AbsRect of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.gfx.geometry;

import com.miginfocom.util.gfx.geometry.numbers.AtRefRangeNumber;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * A rectangle placed inside a reference rectangle: each side is a position on the reference's
 * horizontal (left, right) or vertical (top, bottom) range.
 */
public class AbsRect implements Serializable {
    private static final long serialVersionUID = 1L;

    private final AtRefRangeNumber left;
    private final AtRefRangeNumber top;
    private final AtRefRangeNumber right;
    private final AtRefRangeNumber bottom;
    private final Dimension minSize;
    private final Dimension maxSize;
    private final Insets insets;

    /**
     * @param minSize smallest size, or null
     * @param maxSize largest size, or null
     * @param insets taken off the result on each side, or null
     */
    public AbsRect(AtRefRangeNumber left, AtRefRangeNumber top, AtRefRangeNumber right, AtRefRangeNumber bottom,
                   Dimension minSize, Dimension maxSize, Insets insets) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.insets = insets;
    }

    /**
     * The rectangle inside ref.
     */
    public Rectangle getRect(Rectangle ref) {
        float x1 = ref.x, x2 = ref.x + ref.width, y1 = ref.y, y2 = ref.y + ref.height;
        int x = left.getIntValue(x1, x2);
        int y = top.getIntValue(y1, y2);
        int w = right.getIntValue(x1, x2) - x;
        int h = bottom.getIntValue(y1, y2) - y;
        if (minSize != null) {
            w = Math.max(w, minSize.width);
            h = Math.max(h, minSize.height);
        }
        if (maxSize != null) {
            w = Math.min(w, maxSize.width);
            h = Math.min(h, maxSize.height);
        }
        if (insets != null) {
            x += insets.left;
            y += insets.top;
            w -= insets.left + insets.right;
            h -= insets.top + insets.bottom;
        }
        return new Rectangle(x, y, Math.max(w, 0), Math.max(h, 0));
    }
}
