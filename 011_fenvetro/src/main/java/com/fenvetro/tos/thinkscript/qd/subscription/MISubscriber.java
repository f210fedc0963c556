/*
 * Describes a subscriber that can be visited and that also listens for time machine updates. Its
 * getters give the symbol, aggregation period, begin date, date range and historical offset it
 * wants data for.
 */
package com.fenvetro.tos.thinkscript.qd.subscription;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineUpdateListener;

public interface MISubscriber extends ISubscriber, TimeMachineUpdateListener<TimeMachine> {
    public CompositeCandleSymbol getSymbol();

    public ChartAggregationPeriod getAggregationPeriod();

    public long getBeginDate();

    public ChartRange getDateRange();

    public int getHistoricalOffset();
}
