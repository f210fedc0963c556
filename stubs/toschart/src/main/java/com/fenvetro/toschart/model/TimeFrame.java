// Stand-in for the chart engine (com.fenvetro.toschart): the time range and aggregation period a
// chart shows.
package com.fenvetro.toschart.model;

import com.fenvetro.tos.chartdata.ChartRange;
import com.dxfeed.event.candle.CandlePeriod;

/**
 * A chart range with the period of its bars. Written as the range's short name and the period,
 * joined by a colon, for example "1D:15m"; {@link #parse} reads that form back.
 */
public final class TimeFrame {
    private static final char SEPARATOR = ':';

    private final ChartRange timeRange;
    private final CandlePeriod aggregationPeriod;

    private TimeFrame(ChartRange timeRange, CandlePeriod aggregationPeriod) {
        this.timeRange = timeRange;
        this.aggregationPeriod = aggregationPeriod;
    }

    /**
     * Reads the form that {@link #toString} writes; text without a colon fails with
     * {@link IllegalArgumentException}.
     */
    public static TimeFrame parse(String code) {
        int separator = code.lastIndexOf(SEPARATOR);
        if (separator < 0) {
            throw new IllegalArgumentException("Not a time frame: " + code);
        }
        return new TimeFrame(ChartRange.getChartRangeByShortName(code.substring(0, separator)),
            CandlePeriod.parse(code.substring(separator + 1)));
    }

    public static TimeFrame valueOf(ChartRange timeRange, CandlePeriod aggregationPeriod) {
        return new TimeFrame(timeRange, aggregationPeriod);
    }

    public ChartRange getTimeRange() {
        return timeRange;
    }

    public CandlePeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    @Override
    public String toString() {
        return timeRange.getShortNameWithoutSpace() + SEPARATOR + aggregationPeriod;
    }
}
