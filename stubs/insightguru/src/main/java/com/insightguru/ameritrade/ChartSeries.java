// Stand-in for com.insightguru.ameritrade.ChartSeries of the outside valuation model library,
// which no registry serves.
package com.insightguru.ameritrade;

import java.util.Collections;
import java.util.List;

/**
 * The yearly values of a driver, the service's or the user's.
 */
public final class ChartSeries {

    private final ChartSeriesType type;
    private final List<ChartPoint> chartData;

    ChartSeries(ChartSeriesType type, List<ChartPoint> chartData) {
        this.type = type;
        this.chartData = Collections.unmodifiableList(chartData);
    }

    public ChartSeriesType getType() {
        return type;
    }

    /**
     * The points, oldest year first.
     */
    public List<ChartPoint> getChartData() {
        return chartData;
    }
}
