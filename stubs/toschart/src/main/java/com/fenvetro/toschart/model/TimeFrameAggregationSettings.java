// Stand-in for the chart engine (com.fenvetro.toschart): the time frame and aggregation of a chart.
package com.fenvetro.toschart.model;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;

import java.io.Serializable;
import java.util.Objects;

public final class TimeFrameAggregationSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ChartRange chartRange;
    private final ChartAggregationPeriod aggregationPeriod;

    private TimeFrameAggregationSettings(ChartRange chartRange, ChartAggregationPeriod aggregationPeriod) {
        this.chartRange = chartRange;
        this.aggregationPeriod = aggregationPeriod;
    }

    /**
     * Bars of the period over the range; the period may count time or ticks.
     */
    public static TimeFrameAggregationSettings createTickOrTimeAggregation(ChartRange chartRange,
                                                                           ChartAggregationPeriod aggregationPeriod) {
        return new TimeFrameAggregationSettings(chartRange, aggregationPeriod);
    }

    public static TimeFrameAggregationSettings createFromTimeFrame(TimeFrame timeFrame) {
        return new TimeFrameAggregationSettings(timeFrame.getTimeRange(),
            ChartAggregationPeriod.create(timeFrame.getAggregationPeriod()));
    }

    public ChartRange getChartRange() {
        return chartRange;
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public TimeFrame toTimeFrame() {
        return TimeFrame.valueOf(chartRange, aggregationPeriod.getPeriod());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimeFrameAggregationSettings)) {
            return false;
        }
        TimeFrameAggregationSettings that = (TimeFrameAggregationSettings) o;
        return Objects.equals(chartRange, that.chartRange) && Objects.equals(aggregationPeriod, that.aggregationPeriod);
    }

    @Override
    public int hashCode() {
        return Objects.hash(chartRange, aggregationPeriod);
    }
}
