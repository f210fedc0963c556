// Stand-in for the chart engine (com.fenvetro.toschart): how the crosshair of a chart moves.
package com.fenvetro.toschart.crosshair;

import com.fenvetro.toschart.control.mousehandling.CrossPointData;
import com.fenvetro.toschart.core.ChartContext;

public class RegularCrosshairBehaviour {
    private final ChartContext context;

    public RegularCrosshairBehaviour(ChartContext context) {
        this.context = context;
    }

    /**
     * Where the mouse is over the chart, which the crosshair follows.
     */
    public CrossPointData getCrossPoint() {
        return context.getMouseData();
    }
}
