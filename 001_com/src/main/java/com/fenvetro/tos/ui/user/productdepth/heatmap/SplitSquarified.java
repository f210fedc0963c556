package com.fenvetro.tos.ui.user.productdepth.heatmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Squarified layout: the heaviest nodes are laid in a strip along the shorter side of the free
 * area, as many as keep the strip's cells closest to squares, and the rest fill what is left the
 * same way. Areas follow the weights as in {@link SplitStrategyBase}.
 */
public class SplitSquarified extends SplitStrategyBase {

    @Override
    protected void calculatePositionsRec(int x, int y, int width, int height, double sumWeight, List<HeatMapNode> nodes, int b) {
        // Nothing to place, e.g. a root without children.
        if (nodes.isEmpty()) {
            return;
        }
        // A single node, no weight or no room is left to the plain split.
        if (nodes.size() == 1 || !(sumWeight > 0) || width <= 0 || height <= 0) {
            super.calculatePositionsRec(x, y, width, height, sumWeight, nodes, b);
            return;
        }
        List<HeatMapNode> sorted = new ArrayList<>(nodes);
        sortList(sorted);
        List<HeatMapNode> row = takeRow(sorted, Math.min(width, height), (double) width * height / sumWeight);
        List<HeatMapNode> rest = sorted.subList(row.size(), sorted.size());
        double rowWeight = sumWeight(row);

        // The strip is a column when the area is wider than high, else a line on top.
        boolean column = width > height;
        if (rest.isEmpty()) {
            layoutStrip(x, y, width, height, rowWeight, row, b, column);
        } else if (column) {
            int w1 = (int) (width * rowWeight / sumWeight);
            layoutStrip(x, y, w1, height, rowWeight, row, b, true);
            calculatePositionsRec(x + w1, y, width - w1, height, sumWeight - rowWeight, new ArrayList<>(rest), b);
        } else {
            int h1 = (int) (height * rowWeight / sumWeight);
            layoutStrip(x, y, width, h1, rowWeight, row, b, false);
            calculatePositionsRec(x, y + h1, width, height - h1, sumWeight - rowWeight, new ArrayList<>(rest), b);
        }
    }

    /**
     * Takes the leading nodes while adding one does not make the worst aspect ratio of the strip
     * worse; at least one node is taken.
     *
     * @param side  the length of the strip
     * @param scale pixels of area per unit of weight
     */
    private List<HeatMapNode> takeRow(List<HeatMapNode> sorted, double side, double scale) {
        List<HeatMapNode> row = new ArrayList<>();
        double worst = Double.MAX_VALUE;
        for (HeatMapNode node : sorted) {
            row.add(node);
            double ratio = worstRatio(row, side, scale);
            if (row.size() > 1 && ratio > worst) {
                row.remove(row.size() - 1);
                break;
            }
            worst = ratio;
        }
        return row;
    }

    /**
     * The largest ratio of long to short edge of the cells of a strip of the given length; nodes
     * without weight do not count.
     */
    private double worstRatio(List<HeatMapNode> row, double side, double scale) {
        double area = sumWeight(row) * scale;
        double sideSquare = side * side;
        double worst = 0;
        for (HeatMapNode node : row) {
            double nodeArea = node.getWeight() * scale;
            if (nodeArea > 0) {
                worst = Math.max(worst, Math.max(sideSquare * nodeArea / (area * area), area * area / (sideSquare * nodeArea)));
            }
        }
        return worst;
    }

    /**
     * Cuts the strip into one cell per node along its length, the last cell taking what rounding
     * leaves, and places each node in its cell.
     */
    private void layoutStrip(int x, int y, int width, int height, double rowWeight, List<HeatMapNode> row, int b, boolean column) {
        int length = column ? height : width;
        int offset = 0;
        for (int i = 0; i < row.size(); i++) {
            HeatMapNode node = row.get(i);
            int size = i == row.size() - 1 ? length - offset
                : rowWeight > 0 ? (int) Math.round(length * node.getWeight() / rowWeight) : 0;
            List<HeatMapNode> single = Collections.singletonList(node);
            if (column) {
                super.calculatePositionsRec(x, y + offset, width, size, node.getWeight(), single, b);
            } else {
                super.calculatePositionsRec(x + offset, y, size, height, node.getWeight(), single, b);
            }
            offset += size;
        }
    }

    /**
     * Heaviest first, the first list taking nodes until it holds half the weight.
     */
    @Override
    public void splitElements(List<HeatMapNode> nodes, List<HeatMapNode> firstList, List<HeatMapNode> secondList) {
        List<HeatMapNode> sorted = new ArrayList<>(nodes);
        sortList(sorted);
        double half = sumWeight(sorted) / 2;
        double first = 0;
        for (HeatMapNode node : sorted) {
            if (firstList.isEmpty() || first < half) {
                firstList.add(node);
                first += node.getWeight();
            } else {
                secondList.add(node);
            }
        }
    }
}
