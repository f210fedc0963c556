package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartRange;

/**
 * A data source that is also AbstractData itself. Its historical records are reached through
 * getData.
 */
public interface ITimeMachine extends AbstractData {
    /**
     * @return miData which holds records from historical part of data feed.
     */
    AbstractData getData();
    /**
     * Adds listener to the head of the listener chain.
     *
     * @param listener is to be added.
     */
    void addMiDataListenerToHead(TSDataListener listener);

    /**
     * @return an amount of historical part of data feed.
     */
    int getHistoricalBarsCount();

    ChartRange getChartRange();

    /**
     * Refreshes this time machine offset for specified time of a server.
     */
    void refreshOffset(long noonTime);

    /**
     * Adds listener to the data feed to recalculate offset during session.
     */
    void establishDateShiftingListener(long offsetTimeLimit);
}
