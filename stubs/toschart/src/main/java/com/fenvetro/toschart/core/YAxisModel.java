// Stand-in for the chart engine (com.fenvetro.toschart): how the price axis of a chart area is
// scaled.
package com.fenvetro.toschart.core;

public class YAxisModel {
    private final boolean autoScale;

    public YAxisModel(boolean autoScale) {
        this.autoScale = autoScale;
    }

    /**
     * Whether the axis fits itself to the visible bars.
     */
    public boolean isAutoScale() {
        return autoScale;
    }
}
