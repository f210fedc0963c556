/*
 * Read-only view of a chart's data setup: aggregation period, version family, trading-hours flag,
 * date range and begin date, symbol, the series as an ITimeMachine, and whether corrections apply.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.version.VersionFamily;

public interface DataContext {
    ChartAggregationPeriod getAggregationPeriod();
    VersionFamily getPrimaryMiDataGroupVersion();
    boolean isTradingHoursOnly();
    ChartRange getDateRange();
    long getBeginDate();

    CompositeCandleSymbol getChartSymbol();

    String getSymbolName();

    ITimeMachine getMiData();

    boolean shouldApplyCorrections();
}
