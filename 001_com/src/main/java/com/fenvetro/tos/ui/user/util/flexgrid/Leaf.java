/*
 * Represents a named cell of the grid tree whose component is looked up by that name in the
 * layout. Its size hints come from that component and are never below the container's minimum cell
 * size, and it contains no dividers or splits.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class Leaf extends ModelNode {
    private String name;

    public Leaf(String name) {
        if (name == null)
            throw new IllegalArgumentException("name is null");

        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name == null)
            throw new IllegalArgumentException("name is null");

        this.name = name;
    }

    @Override
    public void setBounds(Rectangle bounds) {
        // Unlike ModelNode, which clamps negative sizes to zero, this rejects them; a null
        // rectangle passes through and is rejected by ModelNode.
        if (bounds != null && (bounds.width < 0 || bounds.height < 0))
            throw new IllegalArgumentException("empty bounds (" + bounds + ")");

        super.setBounds(bounds);
    }

    @Override
    public Component getComponent(FlexGridLayout layout) {
        return layout.getComponent(name);
    }

    @Override
    public Dimension preferredSize(FlexGridPane container) {
        Component c = getComponent(container.getLayout());
        // With no component the size is 0x0, so the result is a square of the minimum cell size.
        Dimension d = c != null ? c.getPreferredSize() : new Dimension(0, 0);
        return new Dimension(Math.max(d.width, container.getMinCellSize()), Math.max(d.height, container.getMinCellSize()));
    }

    @Override
    public Dimension minimumSize(FlexGridPane container) {
        Component c = getComponent(container.getLayout());
        Dimension d = c != null ? c.getMinimumSize() : new Dimension(0, 0);
        return new Dimension(Math.max(d.width, container.getMinCellSize()), Math.max(d.height, container.getMinCellSize()));
    }

    @Override
    public Dimension maximumSize(FlexGridPane container) {
        Component c = getComponent(container.getLayout());
        // Values are capped at Short.MAX_VALUE first, then raised to the minimum cell size.
        Dimension d = c != null ? c.getMaximumSize() : new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
        d.width = Math.min(d.width, Short.MAX_VALUE);
        d.height = Math.min(d.height, Short.MAX_VALUE);
        return new Dimension(Math.max(d.width, container.getMinCellSize()), Math.max(d.height, container.getMinCellSize()));
    }

    @Override
    public Divider dividerAt(int x, int y) {
        return null;
    }

    @Override
    public Split splitAt(int x, int y) {
        return null;
    }

    @Override
    public Leaf inActionArea(Point p, Point threshold) {
        // getBounds returns a copy, so reshaping these four edge strips leaves the leaf's bounds
        // unchanged. Example: bounds (0,0,100,50) and threshold (10,5) give a bottom strip at y 45
        // of height 5 and a right strip at x 90 of width 10.
        Rectangle top = getBounds();
        top.height = threshold.y;

        Rectangle bottom = getBounds();
        bottom.y += bottom.height - threshold.y;
        bottom.height = threshold.y;

        Rectangle left = getBounds();
        left.width = threshold.x;

        Rectangle right = getBounds();
        right.x += right.width - threshold.x;
        right.width = threshold.x;

        return (top.contains(p) || bottom.contains(p) || left.contains(p) || right.contains(p)) ? this : null;
    }

    @Override
    public void layout(LayoutVisitor visitor, FlexGridPane container, Rectangle bounds) {
        // Negative sizes are clamped here, so a layout visitor that calls setBounds with this
        // rectangle does not trip the negative-size check.
        visitor.layoutLeaf(this, container,
            new Rectangle(bounds.x, bounds.y, Math.max(0, bounds.width), Math.max(0, bounds.height)));
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitLeaf(this);
    }
}
