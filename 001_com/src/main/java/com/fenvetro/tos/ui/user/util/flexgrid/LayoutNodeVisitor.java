/*
 * Lays out a grid tree inside a FlexGridPane. A leaf takes the rectangle it is handed, while a
 * split divides its rectangle along its row or column axis among its children and places the
 * dividers between them. Child sizes come from weights when dividers float and the container is
 * balanced, from preferred sizes when dividers float but the container is unbalanced, and from the
 * positions of existing dividers otherwise. Each child is laid out recursively through its own
 * layout method with this visitor, and the split's stored bounds are then fitted to end at its
 * last child.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import java.awt.Rectangle;
import java.util.Iterator;

public class LayoutNodeVisitor extends LayoutVisitorBase {
    @Override
    public void layoutLeaf(Leaf leaf, FlexGridPane container, Rectangle bounds) {
        // Leaf.layout has already clamped negative sizes to zero, so when reached through it this
        // never trips Leaf.setBounds's negative-size check.
        leaf.setBounds(bounds);
    }

    @Override
    public void layoutSplit(Split split, FlexGridPane container, Rectangle bounds) {
        // An empty rectangle (zero or negative width or height) leaves the split and its children
        // with their previous bounds.
        if (bounds.isEmpty())
            return;

        int dividerSize = container.getDividerSize();
        // Children alternate node, divider, node, so a split of size 5 has 3 non-divider cells; a
        // split with no children gives 0 and is skipped.
        int numLeaves = (split.size() + 1) / 2;
        if (numLeaves <= 0)
            return;

        // calculate unweighted components and weight summary
        double weightSummary = 0;
        int nonWeightedComponentCount = 0;
        // Weights are only summed when they will be used; dividers add their weight to the sum but
        // are not counted as unweighted cells. Example: cell weights 0.5, 0, 0 give a sum of 0.5
        // and two unweighted cells.
        if (split.isDividersFloating() && container.isBalanced()) {
            for (ModelNode node: split.children()) {
                double weight = node.getWeight();
                if (weight == 0 && !(node instanceof Divider)) {
                    nonWeightedComponentCount++;
                }
                weightSummary += weight;
            }
        }

        // In row layout the cells run left to right and share the full height of bounds; otherwise
        // they stack top to bottom and share its width.
        if (split.isRowLayout()) {
            // calculate component widths and layout recursively
            double x = bounds.getX();

            // calculate total width of all leaves + dividers - i.e. subtract divider sizes from original bounds
            double cleanWidthSummary = bounds.getWidth() - container.getDividerSize() * (numLeaves - 1);
            // Unweighted cells share the width the weights leave over. Example: width 300, divider
            // size 5 and three cells give 290 clean pixels; with weights 0.5, 0, 0 each unweighted
            // cell gets 290 * 0.5 / 2 = 72.5, rounded to 73 when its bounds are built.
            double nonWeightedWidth = nonWeightedComponentCount > 0 ?
                (cleanWidthSummary * (1 - weightSummary) / nonWeightedComponentCount) : 0;

            Iterator<ModelNode> it = split.children().iterator();
            while (it.hasNext()) {
                ModelNode splitChild = it.next();
                // The cast requires every second child to be a Divider; the last child has none
                // after it and gets null.
                Divider dividerChild = it.hasNext() ? (Divider) it.next() : null;

                double childWidth;
                if (split.isDividersFloating()) {
                    if (container.isBalanced()) {
                        double weight = splitChild.getWeight();
                        childWidth = weight > 0 ? cleanWidthSummary * weight : nonWeightedWidth;
                    } else {
                        childWidth = splitChild.preferredSize(container).getWidth();
                    }
                } else {
                    // fixed dividers: the child spans up to the next divider or the split's end
                    if (dividerChild != null)
                        childWidth = dividerChild.getBounds().getX() - x;
                    else
                        childWidth = split.getBounds().getMaxX() - x;
                }

                // Every child but the last is raised to the container's minimum cell size, so the
                // cells can run past the given bounds; the last child is not clamped.
                if (!split.getLastChild().equals(splitChild) && childWidth < container.getMinCellSize()) {
                    childWidth = container.getMinCellSize();
                }

                // x is truncated to an int and the width rounded, so the cells' total width can
                // differ from the clean width by the accumulated rounding.
                Rectangle childBounds = ModelNode.boundsWithXandWidth(bounds, x, childWidth);
                splitChild.layout(this, container, childBounds);

                // layout divider if necessary
                if (split.isDividersFloating() && dividerChild != null)
                    dividerChild.setBounds(ModelNode.boundsWithXandWidth(bounds, childBounds.getMaxX(), dividerSize));

                // Floating dividers were just placed right after the child, while fixed dividers
                // keep their stored bounds; either way the next cell starts at the divider's far
                // edge, not at the end of the cell just laid out.
                if (dividerChild != null) {
                    x = dividerChild.getBounds().getMaxX();
                }
            }
        } else {
            // calculate component heights and layout recursively
            double y = bounds.getY();

            // calculate total height of all leaves + dividers - i.e. subtract divider sizes from original bounds
            double cleanHeightSummary = bounds.getHeight() - container.getDividerSize() * (numLeaves - 1);
            double nonWeightedHeight = nonWeightedComponentCount > 0 ?
                (cleanHeightSummary * (1 - weightSummary) / nonWeightedComponentCount) : 0;

            Iterator<ModelNode> it = split.children().iterator();
            while (it.hasNext()) {
                ModelNode splitChild = it.next();
                // Same pairing of a cell with the divider after it as in the row branch, along the
                // y axis.
                Divider dividerChild = it.hasNext() ? (Divider) it.next() : null;

                double childHeight;
                if (split.isDividersFloating()) {
                    if (container.isBalanced()) {
                        double weight = splitChild.getWeight();
                        childHeight = weight > 0 ? cleanHeightSummary * weight : nonWeightedHeight;
                    } else {
                        childHeight = splitChild.preferredSize(container).getHeight();
                    }
                } else {
                    // fixed dividers: the child spans up to the next divider or the split's end
                    if (dividerChild != null)
                        childHeight = dividerChild.getBounds().getY() - y;
                    else
                        childHeight = split.getBounds().getMaxY() - y;
                }

                if (!split.getLastChild().equals(splitChild) && childHeight < container.getMinCellSize()) {
                    childHeight = container.getMinCellSize();
                }

                Rectangle childBounds = ModelNode.boundsWithYandHeight(bounds, y, childHeight);
                splitChild.layout(this, container, childBounds);

                // layout divider if necessary
                if (split.isDividersFloating() && dividerChild != null)
                    dividerChild.setBounds(ModelNode.boundsWithYandHeight(bounds, childBounds.getMaxY(), dividerSize));

                if (dividerChild != null) {
                    y = dividerChild.getBounds().getMaxY();
                }
            }
        }

        // set minimal split's bounds
        minimizeSplitBounds(split, bounds);
    }
}
