/*
 * Lays out a weighted tree as nested rectangles, treemap style. It starts from the root's children
 * and recursively splits each list in two with the subclass's splitElements. Each half gets a
 * share of the current rectangle in proportion to its summed weight. The split is along the longer
 * side. The nodes' positions and sizes are written back into them. Subclasses also get a
 * descending sort and a single-row slicing helper.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class SplitStrategyBase implements SplitStrategy {
    /**
     * Arguments are swapped so heavier nodes sort first.
     */
    private static final Comparator<HeatMapNode> DESCENDING_WEIGHT_COMPARATOR = (o1, o2) -> Double.compare(o2.getWeight(), o1.getWeight());

    public SplitStrategyBase() {
    }

    @Override
    public void calculatePositions(HeatMapNode root) {
        if (root == null) {
            return;
        }

        List<HeatMapNode> nodes = root.getChildren();
        // A root with no children keeps its layout unchanged. The top-level border budget is 3
        // pixels.
        if (nodes != null && !nodes.isEmpty()) {
            this.calculatePositionsRec(root.getX(), root.getY(), root.getWidth(), root.getHeight(), this.sumWeight(nodes), nodes, 3);
        }
    }

    /**
     * A null list sums to zero.
     */
    public double sumWeight(List<HeatMapNode> nodes) {
        double sumWeight = 0.0D;
        if (nodes != null) {
            HeatMapNode node;
            for (Iterator iterator = nodes.iterator(); iterator.hasNext(); sumWeight += node.getWeight()) {
                node = (HeatMapNode) iterator.next();
            }
        }

        return sumWeight;
    }

    /**
     * b is the remaining border budget. Nesting spends it, so deeper levels get thinner gaps.
     */
    protected void calculatePositionsRec(int x, int y, int width, int height, double sumWeight, List<HeatMapNode> nodes, int b) {
        if (nodes.size() == 1) {
            HeatMapNode node = nodes.get(0);
            if (node.isLeaf()) {
                // A leaf's left and top edges move in by b, and its width and height shrink by b.
                // Its right and bottom edges therefore stay at x+width and y+height, leaving a gap
                // only on the leading sides.
                int w = Math.max(0, width - b);
                int h = Math.max(0, height - b);
                node.setDimension(x + b, y + b, w, h);
            } else {
                node.setDimension(x, y, width, height);
                // A group passes 2 pixels of the budget into its own inset. Budget 3 becomes 1 for
                // its children, then 1 becomes 0, and 0 stays 0.
                int bSub = (b > 1) ? 2 : ((b == 1) ? 1 : 0);
                int w = Math.max(0, width - bSub);
                int h = Math.max(0, height - bSub);
                this.calculatePositionsRec(x + bSub, y + bSub, w, h, sumWeight, node.getChildren(), b - bSub);
            }
            return;
        }

        List<HeatMapNode> firstList = new ArrayList<>();
        List<HeatMapNode> secondList = new ArrayList<>();
        // The subclass decides which nodes go in each half. The rest of the method depends only on
        // their summed weights.
        this.splitElements(nodes, firstList, secondList);

        double w1Weight = this.sumWeight(firstList);
        double w2Weight = this.sumWeight(secondList);

        int w1;
        int w2;
        int h1;
        int h2;
        int x2;
        int y2;
        if (width > height) {
            // Wider than tall: split side by side; otherwise, including squares, split top and
            // bottom. Truncation leftover goes to the second part. For example, width 10 with
            // weights 1 and 2 (sum 3) gives w1 = 3 and w2 = 7.
            w1 = (int) (width * w1Weight / sumWeight);
            w2 = width - w1;
            h2 = height;
            h1 = height;
            x2 = x + w1;
            y2 = y;

        } else {
            w2 = width;
            w1 = width;
            h1 = (int) (height * w1Weight / sumWeight);
            h2 = height - h1;
            x2 = x;
            y2 = y + h1;
        }

        this.calculatePositionsRec(x, y, w1, h1, w1Weight, firstList, b);
        this.calculatePositionsRec(x2, y2, w2, h2, w2Weight, secondList, b);
    }

    /**
     * Must put every node of nodes into exactly one of the two output lists.
     */
    public abstract void splitElements(List<HeatMapNode> nodes, List<HeatMapNode> firstList, List<HeatMapNode> secondList);

    protected void sortList(List<HeatMapNode> nodes) {
        Collections.sort(nodes, DESCENDING_WEIGHT_COMPARATOR);
    }

    /**
     * Places the nodes in one row or column. Each node takes a rounded share of the length, and
     * ties between width and height slice by width.
     */
    protected void splitInSlice(int x, int y, int width, int height, List<HeatMapNode> nodes, double sumWeight) {
        int offset = 0;
        boolean slicedByHeight = height > width;
        Iterator iterator = nodes.iterator();

        HeatMapNode node;
        while (iterator.hasNext()) {
            node = (HeatMapNode) iterator.next();
            if (slicedByHeight) {
                node.setX(x);
                node.setY(y + offset);
                node.setWidth(width);
                node.setHeight((int) Math.round(height * node.getWeight() / sumWeight));
                offset += node.getHeight();
            } else {
                node.setX(x + offset);
                node.setY(y);
                node.setWidth((int) Math.round(width * node.getWeight() / sumWeight));
                node.setHeight(height);
                offset += node.getWidth();
            }
        }

        // The last node absorbs the rounding error so the pieces fill the length exactly. Width 10
        // with three equal weights rounds each to 3, for an offset of 9, and the last width
        // becomes 3 - 9 + 10 = 4.
        if (!nodes.isEmpty()) {
            node = nodes.get(nodes.size() - 1);
            if (slicedByHeight && height != offset) {
                node.setHeight(node.getHeight() - offset + height);
            } else if (!slicedByHeight && width != offset) {
                node.setWidth(node.getWidth() - offset + width);
            }
        }

    }
}
