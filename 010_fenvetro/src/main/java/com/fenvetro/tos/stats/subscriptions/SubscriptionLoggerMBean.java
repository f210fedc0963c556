/*
 * Management interface of SubscriptionLogger, registered under Server:type=SubscriptionLogger; it
 * exposes the queue size and limit, the drain interval, the general log with its record filter,
 * and both tapes with their missed-event counts.
 */
package com.fenvetro.tos.stats.subscriptions;

import com.fenvetro.monitoring.ParameterInfo;

public interface SubscriptionLoggerMBean {
    /**
     * Counts dropped subscription items, not records, since the last clearRejected.
     */
    int getRejected();

    void clearRejected();

    int getBufferSize();

    int getBufferMaxSize();

    void setBufferMaxSize(int size);

    void clearBuffer();

    void setInterval(long interval);

    long getInterval();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void setRecordsFilter(@ParameterInfo(name = "recordsFilter", desc = "Comma-separated list of the QD records names for that subscription is to be logged. Record name is noted without the 'Record' suffix, e.g. Trade, Quote. If not set the subscription is logged for all records.")
                          String recordsFilter);

    String getRecordsFilter();

    void setChartingTapeEnabled(boolean enabled);

    boolean isChartingTapeEnabled();

    int getChartingTapeMissedEventsNum();

    void setScriptCalcTapeEnabled(boolean enabled);

    boolean isScriptCalcTapeEnabled();

    int getScriptCalcTapeMissedEventsNum();
}
