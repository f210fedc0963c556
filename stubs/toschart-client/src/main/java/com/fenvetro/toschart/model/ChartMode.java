// Stand-in for the chart engine (com.fenvetro.toschart): the mode of a chart and how it paints its
// bars.
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.core.ChartModeName;

import java.io.Serializable;

public final class ChartMode implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ChartModeName chartModeName;
    private final ChartPaintingType chartPaintingType;

    public ChartMode(ChartModeName chartModeName, ChartPaintingType chartPaintingType) {
        this.chartModeName = chartModeName;
        this.chartPaintingType = chartPaintingType;
    }

    public ChartModeName getChartModeName() {
        return chartModeName;
    }

    public ChartPaintingType getChartPaintingType() {
        return chartPaintingType;
    }
}
