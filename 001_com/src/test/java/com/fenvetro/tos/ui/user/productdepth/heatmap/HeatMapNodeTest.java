/*
 * Builds small root, branch and leaf trees of heat map nodes over stub data. It checks that each
 * node weighs the total of its leaves, both after children are added and after a leaf's record is
 * replaced.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import org.junit.jupiter.api.Test;

import java.awt.Color;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A branch weighs the sum of its children, at every level.
 */
class HeatMapNodeTest {

    /**
     * Stub data whose only varying value is the weight; the name, color and tooltip are fixed
     * placeholders.
     */
    private static HeatMapNodeData data(double weight) {
        return new HeatMapNodeData() {
            @Override
            public String getName() {
                return "X";
            }

            @Override
            public double getWeight() {
                return weight;
            }

            @Override
            public Color getColor(HeatmapColorProvider colorProvider) {
                return null;
            }

            @Override
            public String[] getToolTipTextLines(ContextDescriptor cd) {
                return new String[0];
            }
        };
    }

    @Test
    void addedChildrenCountOnce() {
        HeatMapNode root = new HeatMapNode("root");
        HeatMapNode branch = new HeatMapNode("branch");
        // The branch joins the root before it has any children, so the later adds must still reach
        // the root's total.
        root.add(branch);
        branch.add(new HeatMapNode(data(3)));
        branch.add(new HeatMapNode(data(4)));

        // 3 + 4 = 7 at the branch, and the root, whose only child is that branch, also weighs 7,
        // so no level counts a child twice.
        assertEquals(7, branch.getWeight());
        assertEquals(7, root.getWeight());
    }

    @Test
    void updatedLeafWeightReachesTheRoot() {
        HeatMapNode root = new HeatMapNode("root");
        HeatMapNode branch = new HeatMapNode("branch");
        root.add(branch);
        HeatMapNode leaf = new HeatMapNode(data(3));
        branch.add(leaf);

        // The leaf's weight goes from 3 to 5; with no other leaf, both ancestors must show 5, not
        // 8 (old plus new) or 3.
        leaf.updateRecord(data(5));

        assertEquals(5, branch.getWeight());
        assertEquals(5, root.getWeight());
    }
}
