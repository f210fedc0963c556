// Stand-in for the chart engine (com.fenvetro.toschart): the aggregation settings of a chart.
package com.fenvetro.toschart.model;

import java.io.Serializable;

public class ChartAggregationSettings implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private TimeFrameAggregationSettings timeAggregationSettings;
    private TimeFrameAggregationSettings monkeyChartsAggSettings;

    public TimeFrameAggregationSettings getTimeAggregationSettings() {
        return timeAggregationSettings;
    }

    public void setTimeAggregationSettings(TimeFrameAggregationSettings timeAggregationSettings) {
        this.timeAggregationSettings = timeAggregationSettings;
    }

    public TimeFrameAggregationSettings getMonkeyChartsAggSettings() {
        return monkeyChartsAggSettings;
    }

    public void setMonkeyChartsAggSettings(TimeFrameAggregationSettings monkeyChartsAggSettings) {
        this.monkeyChartsAggSettings = monkeyChartsAggSettings;
    }
}
