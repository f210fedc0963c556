/*
 * Models a divider between sibling nodes of a split. Its thickness comes from the container's
 * divider size, and it stretches along the split up to Short.MAX_VALUE. For hit tests it reports
 * only itself and never a split or an action leaf, and layout and visiting go to the
 * divider-specific visitor methods.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

public class Divider extends ModelNode {
    public final boolean isVertical() {
        Split parent = getParent();
        // A divider with no parent counts as horizontal, and inside a row-layout split it is
        // vertical.
        return parent != null && parent.isRowLayout();
    }

    @Override
    public void setWeight(double weight) {
        //divider weight cannot be changed
        throw new UnsupportedOperationException();
    }

    @Override
    public Dimension preferredSize(FlexGridPane container) {
        int dividerDize = container.getDividerSize();
        return new Dimension(dividerDize, dividerDize);
    }

    @Override
    public Dimension minimumSize(FlexGridPane container) {
        int dividerSize = container.getDividerSize();
        return new Dimension(dividerSize, dividerSize);
    }

    @Override
    public Dimension maximumSize(FlexGridPane container) {
        int dividerSize = container.getDividerSize();
        // A vertical divider is fixed in width and may grow in height, and a horizontal one is the
        // reverse.
        return new Dimension(isVertical() ? dividerSize : Short.MAX_VALUE,
                isVertical() ? Short.MAX_VALUE : dividerSize);
    }


    @Override
    public Divider dividerAt(int x, int y) {
        return getBounds().contains(x, y) ? this : null;
    }

    @Override
    public Split splitAt(int x, int y) {
        return null;
    }

    @Override
    public Leaf inActionArea(Point p, Point threshold) {
        return null;
    }

    @Override
    public void layout(LayoutVisitor visitor, FlexGridPane container, Rectangle bounds) {
        visitor.layoutDivider(this, container, bounds);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitDivider(this);
    }

    @Override
    public List<Divider> getDividersThatOverlap(Rectangle r) {
        // When the divider overlaps r the result is just this divider; otherwise the base class
        // answers.
        return overlapsRectangle(r) ?
                Collections.<Divider>singletonList(this) : super.getDividersThatOverlap(r);
    }
}
