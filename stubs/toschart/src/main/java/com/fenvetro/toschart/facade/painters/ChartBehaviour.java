// Stand-in for the chart engine (com.fenvetro.toschart): how a chart behaves.
package com.fenvetro.toschart.facade.painters;

import java.util.EnumSet;
import java.util.Set;

public class ChartBehaviour {
    private final int minimumWidth;
    private final int minimumHeight;
    private final double minimumBarWidth;
    private final Set<ChartFeature> features;

    /**
     * @param minimumWidth    the narrowest the chart gets, in pixels
     * @param minimumHeight   the lowest the chart gets, in pixels
     * @param minimumBarWidth the narrowest a bar gets, in pixels
     * @param features        what the chart shows
     */
    public ChartBehaviour(int minimumWidth, int minimumHeight, double minimumBarWidth, Set<ChartFeature> features) {
        this.minimumWidth = minimumWidth;
        this.minimumHeight = minimumHeight;
        this.minimumBarWidth = minimumBarWidth;
        this.features = features.isEmpty() ? EnumSet.noneOf(ChartFeature.class) : EnumSet.copyOf(features);
    }

    public int getMinimumWidth() {
        return minimumWidth;
    }

    public int getMinimumHeight() {
        return minimumHeight;
    }

    public double getMinimumBarWidth() {
        return minimumBarWidth;
    }

    public boolean hasFeature(ChartFeature feature) {
        return features.contains(feature);
    }
}
