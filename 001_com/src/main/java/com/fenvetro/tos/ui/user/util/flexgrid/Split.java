/*
 * A container node in a flex grid model that lays its children out along one axis: horizontally
 * when rowLayout is set, otherwise vertically. Children alternate between content nodes (Split or
 * Leaf) and Divider nodes, which checkModel enforces and getDividersCount assumes. Size queries
 * add child sizes along the axis and take the max (min for maximum size) across it. dividerAt and
 * splitAt descend into the first child whose bounds contain the point. Weights are fractions of
 * the axis length left after dividers: rebuildWeights derives them from current bounds, and
 * insertBefore/insertAfter split an anchor leaf's weight. A separate realWeights map is kept per
 * child and pruned whenever the children are replaced.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class Split extends ModelNode {
    /**
     * Starts as an immutable empty list; setChildren swaps in a mutable copy, which replaceChild
     * needs for ListIterator.set.
     */
    private List<ModelNode> children = Collections.emptyList();
    private boolean rowLayout;
    /**
     * When false, checkModel rejects zero weights and rebuildWeights recomputes weights;
     * tryFixModel turns it off only for the duration of a rebuild.
     */
    private boolean dividersFloating = true;
    private final Map<ModelNode, Double> realWeights = new HashMap<>();
    /**
     * Tolerance on the total child weight in checkModel: three children of 0.34 (1.02) pass, three
     * of 0.36 (1.08) fail.
     */
    private static final double EPS = 0.05;

    public Split() {
        this(false);
    }

    public Split(boolean rowLayout) {
        setRowLayout(rowLayout);
    }

    public boolean isRowLayout() {
        return rowLayout;
    }

    public boolean isDividersFloating() {
        return dividersFloating;
    }

    public void setDividersFloating(boolean dividersFloating) {
        this.dividersFloating = dividersFloating;
    }

    public Double getRealWeight(ModelNode node) {
        // Returns null when no real weight has been recorded for the node.
        return realWeights.containsKey(node) ? realWeights.get(node) : null;
    }

    public void setRealWeight(ModelNode node, double weight) {
        realWeights.put(node, weight);
    }

    public Double removeRealWeight(ModelNode node) {
        return realWeights.remove(node);
    }

    public void setRowLayout(boolean rowLayout) {
        this.rowLayout = rowLayout;
    }

    public List<ModelNode> getChildren() {
        // Returns a copy, so editing the result does not change this split; children() gives a
        // read-only live view instead.
        return new ArrayList<>(children);
    }

    public void setChildren(List<? extends ModelNode> children) {
        if (children == null) {
            throw new IllegalArgumentException("children must be a not-null list");
        }
        // Old children are detached only if they still point here, so a node already moved under
        // another parent keeps that parent.
        for (ModelNode child : this.children) {
            if (child.getParent() == this) {
                child.setParent(null);
            }
        }
        this.children = new ArrayList<>(children);
        for (ModelNode child : this.children) {
            child.setParent(this);
        }
        // Drops real weights of nodes that are no longer in the new list.
        realWeights.keySet().retainAll(this.children);
    }

    @Override
    public Dimension preferredSize(FlexGridPane container) {
        int width = 0;
        int height = 0;

        for (ModelNode child : children) {
            Dimension size = child.preferredSize(container);

            // Row layout adds widths and keeps the tallest height, e.g. 100x20 and 50x40 give
            // 150x40; column layout does the reverse.
            if (isRowLayout()) {
                width += size.width;
                height = Math.max(height, size.height);
            } else {
                width = Math.max(width, size.width);
                height += size.height;
            }
        }

        return new Dimension(width, height);
    }

    @Override
    public Dimension minimumSize(FlexGridPane container) {
        int width = 0;
        int height = 0;

        for (ModelNode child : children) {
            Dimension size = child.minimumSize(container);

            if (isRowLayout()) {
                width += size.width;
                height = Math.max(height, size.height);
            } else {
                width = Math.max(width, size.width);
                height += size.height;
            }
        }

        return new Dimension(width, height);
    }

    @Override
    public Dimension maximumSize(FlexGridPane container) {
        // Both extents start at 32767; across the axis, min narrows this to the smallest child
        // maximum.
        int width = 32767;
        int height = 32767;

        for (ModelNode child : children) {
            Dimension size = child.maximumSize(container);

            if (isRowLayout()) {
                width += size.width;
                height = Math.min(height, size.height);
            } else {
                width = Math.min(width, size.width);
                height += size.height;
            }
        }

        return new Dimension(width, height);
    }

    @Override
    public Divider dividerAt(int x, int y) {
        // Returns the first containing child's answer even when it is null; later children are not
        // searched.
        for (ModelNode child : children) {
            if (child.getBounds().contains(x, y)) {
                return child.dividerAt(x, y);
            }
        }

        return null;
    }

    @Override
    public Split splitAt(int x, int y) {
        for (ModelNode child : children) {
            Split result;

            // Yields the innermost split under the point, falling back to this split when no
            // containing child returns one.
            if (child.getBounds().contains(x, y) && (result = child.splitAt(x, y)) != null) {
                return result;
            }
        }

        return this;
    }

    @Override
    public Leaf inActionArea(Point p, Point threshold) {
        // Asks every child in order without a bounds check; the first non-null leaf wins.
        for (ModelNode child : children) {
            Leaf leaf;

            if ((leaf = child.inActionArea(p, threshold)) != null) {
                return leaf;
            }
        }

        return null;
    }

    @Override
    public void checkModel() throws InvalidModelException {
        // At least three children are required, the smallest alternating form being content,
        // divider, content.
        if (children.size() <= 2) {
            throw new InvalidModelException("Split must have more than 2 children");
        }

        double weight = 0.0;
        int sum = 0;
        Iterator<ModelNode> it = children.iterator();

        // Each pass takes one content node and then, if present, the following node, which must be
        // a Divider, so the list must alternate starting with content.
        while (it.hasNext()) {
            ModelNode node = it.next();

            if (node instanceof Divider) {
                throw new InvalidModelException("Expected a Split or Leaf node");
            }
            if (!dividersFloating && node.getWeight() == 0) {
                throw new InvalidModelException("Unexpected weight: " + node.getWeight());
            }

            // Divider sizes are included, so content plus dividers must exactly equal this split's
            // own extent along the axis.
            sum += rowLayout ? node.getBounds().width : node.getBounds().height;

            if (it.hasNext()) {
                ModelNode dividerNode = it.next();

                if (!(dividerNode instanceof Divider)) {
                    throw new InvalidModelException("Expected a Divider node");
                }

                sum += rowLayout ? dividerNode.getBounds().width : dividerNode.getBounds().height;
            }

            // Only content nodes add to the weight total, and each one is validated recursively.
            weight += node.getWeight();
            node.checkModel();
        }

        if (sum != (rowLayout ? getBounds().width : getBounds().height)) {
            throw new InvalidModelException("Node size does not correspond the sum of sizes of its subcomponents");
        }

        if (weight > 1 + EPS) {
            throw new InvalidModelException("Split children's total weight is more than 1.0: " + weight);
        }
    }

    @Override
    protected void tryFixModel(FlexGridPane container) {
        // rebuildWeights does nothing while dividers float, so the flag is forced off for the
        // rebuild and then restored.
        boolean oldDividersFloating = isDividersFloating();
        setDividersFloating(false);
        rebuildWeights(container);
        setDividersFloating(oldDividersFloating);
    }

    @Override
    public void layout(LayoutVisitor visitor, FlexGridPane container, Rectangle bounds) {
        visitor.layoutSplit(this, container, bounds);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitSplit(this);
    }

    public List<ModelNode> children() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Counts dividers as well as content nodes.
     */
    int size() {
        return children.size();
    }

    ModelNode getLastChild() {
        return children.get(children.size() - 1);
    }

    @Override
    public List<Divider> getDividersThatOverlap(Rectangle r) {
        // Collects matches from all children only when this split overlaps r; otherwise the base
        // ModelNode answer is used.
        if (overlapsRectangle(r)) {
            List<Divider> dividers = new ArrayList<>();

            for (ModelNode child : children) {
                dividers.addAll(child.getDividersThatOverlap(r));
            }

            return dividers;
        }

        return super.getDividersThatOverlap(r);
    }

    public String insertBefore(Leaf anchor) {
        String name = null;
        List<ModelNode> newChildren = new ArrayList<>();
        // The anchor keeps half its weight and the new leaf gets the other half, e.g. 0.4 becomes
        // 0.2 and 0.2, leaving the total unchanged.
        double newWeight = anchor.getWeight() / 2;

        anchor.setWeight(newWeight);

        for (ModelNode child : children) {
            if (child == anchor) {
                // The new leaf is named from the current time in milliseconds; if the anchor is
                // not a direct child, no leaf is added and null is returned.
                name = String.valueOf(System.currentTimeMillis());
                Leaf leaf = new Leaf(name);

                leaf.setWeight(newWeight);
                newChildren.add(leaf);
                // Leaf then divider before the anchor keeps the content/divider alternation.
                newChildren.add(new Divider());
            }

            newChildren.add(child);
        }

        // setChildren reparents the new nodes and prunes real weights of removed ones.
        setChildren(newChildren);
        return name;
    }

    public String insertAfter(Leaf anchor) {
        String name = null;
        List<ModelNode> newChildren = new ArrayList<>();
        double newWeight = anchor.getWeight() / 2;

        anchor.setWeight(newWeight);

        for (ModelNode child : children) {
            newChildren.add(child);

            if (child == anchor) {
                name = String.valueOf(System.currentTimeMillis());

                Leaf leaf = new Leaf(name);

                leaf.setWeight(newWeight);
                // Divider then leaf after the anchor keeps the alternation.
                newChildren.add(new Divider());
                newChildren.add(leaf);
            }
        }

        setChildren(newChildren);
        return name;
    }

    public void replaceChild(ModelNode oldChild, ModelNode newChild) {
        ListIterator<ModelNode> lit = children.listIterator();

        while (lit.hasNext()) {
            // Replaces every occurrence by identity; realWeights is left untouched.
            if (lit.next() == oldChild) {
                oldChild.setParent(null);
                lit.set(newChild);
                newChild.setParent(this);
            }
        }
    }

    public void rebuildWeights(FlexGridPane container) {
        if (!isDividersFloating()) {
            int dividersCount = getDividersCount();

            for (ModelNode child : children) {
                // If any content child has empty bounds, the split has not been laid out yet, so
                // the rebuild stops and the existing weights stay.
                if (!(child instanceof Divider) && child.getBounds().isEmpty()) {
                    return;
                }
            }

            if (isRowLayout()) {
                // Divider space is removed first: width 310 with 2 dividers of size 5 leaves 300,
                // so a 150-wide child gets 0.5. If nothing is left, each content child gets 1 /
                // children.size(), which counts dividers too, e.g. 0.2 with five children.
                int cleanWidthSummary = Math.max(0, getBounds().width - dividersCount * container.getDividerSize());

                for (ModelNode child : children) {
                    if (!(child instanceof Divider)) {
                        child.setWeight(cleanWidthSummary == 0 ? 1.0 / children.size() : child.getBounds().getWidth() / cleanWidthSummary);
                    }
                }
            } else {
                int cleanHeightSummary = Math.max(0, getBounds().height - dividersCount * container.getDividerSize());

                for (ModelNode child : children) {
                    if (!(child instanceof Divider)) {
                        child.setWeight(cleanHeightSummary == 0 ? 1.0 / children.size() : child.getBounds().getHeight() / cleanHeightSummary);
                    }
                }
            }
        }
    }

    public int getDividersCount() {
        // For an alternating list starting with content, e.g. five children hold (5 - 1) / 2 = 2
        // dividers.
        return (size() - 1) / 2;
    }
}
