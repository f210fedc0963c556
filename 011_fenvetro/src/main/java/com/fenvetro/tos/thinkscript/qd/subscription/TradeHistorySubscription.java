/*
 * Describes one request for trade-history bars: composite symbol, aggregation period, begin and
 * end dates, chart range, historical bar offset and owning subscriber. The underlying time machine
 * subscription is the non-null key that market data processing uses to find the data object to
 * fill.
 */
package com.fenvetro.tos.thinkscript.qd.subscription;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import org.jetbrains.annotations.NotNull;

public interface TradeHistorySubscription extends ISubscription {
    public CompositeCandleSymbol getCompositeSymbol();

    public ChartAggregationPeriod getAggregationPeriod();

    public int getHistoricalBarsOffset();

    public ChartRange getChartRange();

    public boolean expands(TradeHistorySubscription other);

    public long getBeginDate();

    public MISubscriber getSubscriber();

    public String getBaseSymbol();

    public long getEndDate();

    public String getExtendedSymbol();
    
    @NotNull
    public TimeMachineSubscription getUnderlyingSubscription();
}
