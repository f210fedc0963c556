// Stand-in for the chart engine (com.fenvetro.toschart): an area of a chart with its own price
// axis.
package com.fenvetro.toschart.core;

public class Subgraph {
    private volatile YAxisModel yAxisModel = new YAxisModel(true);

    public YAxisModel getYAxisModel() {
        return yAxisModel;
    }

    public void setYAxisModel(YAxisModel yAxisModel) {
        this.yAxisModel = yAxisModel;
    }
}
