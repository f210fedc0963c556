/*
 * Null-object heat map node: its name is empty, its weight is zero, it has no tooltip lines and
 * its color is whatever the provider maps 0.0 to.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Color;

public class EmptyNodeData implements HeatMapNodeData {

    /**
     * Shared zero-length array, so each tooltip request returns the same instance instead of
     * allocating a new one.
     */
    private static final String[] EMPTY_STRINGS = new String[0];

    @Override
    public String getName() {
        return "";
    }

    @Override
    public double getWeight() {
        return 0;
    }

    @Override
    public Color getColor(HeatmapColorProvider colorProvider) {
        return colorProvider.getColor(0.0);
    }

    @Override
    public String[] getToolTipTextLines(ContextDescriptor cd) {
        return EMPTY_STRINGS;
    }
}
