/*
 * Base of the grid tree: each node knows its parent split, keeps a private copy of its bounds and
 * carries a weight between 0 and 1 used by balanced layout. Subclasses supply size hints, hit
 * testing and the layout and visitor dispatch, while the static helpers build child rectangles
 * along one axis from fractional positions.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.RectangularShape;
import java.util.Collections;
import java.util.List;

public abstract class ModelNode {
    private Split parent = null;
    private Rectangle bounds = new Rectangle();
    private double weight = 0;

    public Split getParent() {
        return parent;
    }

    public void setParent(Split parent) {
        this.parent = parent;
    }

    public Rectangle getBounds() {
        // Changing the returned rectangle does not move the node.
        return new Rectangle(bounds);
    }

    public void setBounds(Rectangle bounds) {
        if (bounds == null)
            throw new IllegalArgumentException("null bounds");

        // Negative sizes are clamped on the caller's own rectangle before it is copied.
        if (bounds.width < 0)
            bounds.width = 0;

        if (bounds.height < 0)
            bounds.height = 0;

        this.bounds = new Rectangle(bounds);
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        // Both ends are inclusive; addWeight goes through this check, so 0.7 plus 0.4 throws
        // rather than storing 1.1.
        if (weight < 0 || weight > 1)
            throw new IllegalArgumentException("invalid weight, " + weight);

        this.weight = weight;
    }

    public void addWeight(double weight) {
        setWeight(this.weight + weight);
    }

    // siblings immediately after this object in the parent tree
    public ModelNode nextSibling() {
        return siblingAtOffset(1);
    }

    // siblings immediately back in the parent tree
    public ModelNode previousSibling() {
        return siblingAtOffset(-1);
    }

    public Component getComponent(FlexGridLayout layout) {
        return null;
    }

    public abstract Dimension preferredSize(FlexGridPane container);
    public abstract Dimension minimumSize(FlexGridPane container);
    public abstract Dimension maximumSize(FlexGridPane container);
    public abstract Divider dividerAt(int x, int y);
    public abstract Split splitAt(int x, int y);
    public abstract Leaf inActionArea(Point p, Point threshold);
    public void checkModel() throws InvalidModelException {
    }

    protected void tryFixModel(FlexGridPane container) {
    }

    public abstract void layout(LayoutVisitor visitor, FlexGridPane container, Rectangle bounds);
    public abstract void accept(ModelVisitor visitor);

    static Rectangle boundsWithXandWidth(RectangularShape bounds, double x, double width) {
        Rectangle r = new Rectangle();
        // x is truncated but width is rounded: x 72.9 with width 72.5 gives x 72 and width 73.
        r.setBounds((int) x, (int) bounds.getY(), (int) Math.round(width), (int) bounds.getHeight());
        return r;
    }

    static Rectangle boundsWithYandHeight(RectangularShape bounds, double y, double height) {
        Rectangle r = new Rectangle();
        r.setBounds((int) bounds.getX(), (int) y, (int) bounds.getWidth(), (int) Math.round(height));
        return r;
    }

    public boolean overlapsRectangle(Rectangle r) {
        Rectangle bounds = getBounds();
        // Comparisons are inclusive, so rectangles that only touch count as overlapping:
        // (0,0,10,10) and a rectangle starting at x 10 overlap.
        return bounds.x <= r.x + r.width && bounds.x + bounds.width >= r.x &&
               bounds.y <= r.y + r.height && bounds.y + bounds.height >= r.y;
    }

    public List<Divider> getDividersThatOverlap(Rectangle r) {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return super.toString() + "; w=" + weight + "; bounds=" + bounds;
    }

    private ModelNode siblingAtOffset(int offset) {
        ModelNode result = null;

        Split parent = getParent();
        if (parent != null) {
            List<ModelNode> siblings = parent.getChildren();
            // Siblings include dividers, and indexOf matches by equals; no parent, a node missing
            // from the list or an index out of range all give null.
            int index = siblings.indexOf(this);
            if (index != -1) {
                index += offset;
                if (index > -1 && index < siblings.size())
                    result = siblings.get(index);
            }
        }

        return result;
    }
}
