/*
 * Empty default layout callbacks plus a helper that fits a split's bounds to its last child.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import java.awt.Point;
import java.awt.Rectangle;

public abstract class LayoutVisitorBase implements LayoutVisitor {
    @Override
    public void layoutDivider(Divider divider, FlexGridPane container, Rectangle bounds) {}

    @Override
    public void layoutLeaf(Leaf leaf, FlexGridPane container, Rectangle bounds) {}

    @Override
    public void layoutSplit(Split split, FlexGridPane container, Rectangle bounds) {}

    protected static void minimizeSplitBounds(Split split, Rectangle bounds) {
        // set minimal split's bounds
        Rectangle splitBounds = new Rectangle(bounds.x, bounds.y, 0, 0);
        Rectangle lastChildBounds = split.getLastChild().getBounds();
        Point dX;
        // The split keeps the origin of bounds and spans to the last child's far edge along the
        // layout axis and to the far edge of bounds across it. Example: row bounds (0,0,300,100)
        // with a last child ending at x 310 give (0,0,310,100).
        if (split.isRowLayout()) {
            dX = new Point(lastChildBounds.x + lastChildBounds.width, bounds.y + bounds.height);
        } else {
            dX = new Point(bounds.x + bounds.width, lastChildBounds.y + lastChildBounds.height);
        }

        splitBounds.add(dX);
        split.setBounds(splitBounds);
    }
}
