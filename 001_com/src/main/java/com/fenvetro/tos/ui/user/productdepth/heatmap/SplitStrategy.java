/*
 * Contract for placing a node's children inside the node's own rectangle.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

public interface SplitStrategy {
    void calculatePositions(HeatMapNode root);
}
