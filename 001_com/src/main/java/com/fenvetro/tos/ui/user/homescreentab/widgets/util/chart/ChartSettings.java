/*
 * Immutable pair of aggregation period and range that WidgetChartView reads when it builds a chart
 * subscription; the constructor accepts either value as null without checking.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;

public class ChartSettings {

    private final ChartAggregationPeriod aggregationPeriod;
    private final ChartRange range;

    public ChartSettings(ChartAggregationPeriod aggregationPeriod, ChartRange range) {
        this.aggregationPeriod = aggregationPeriod;
        this.range = range;
    }

    public ChartRange getRange() {
        return range;
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

}
