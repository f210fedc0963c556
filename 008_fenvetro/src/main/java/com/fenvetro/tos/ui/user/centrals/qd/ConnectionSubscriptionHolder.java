/*
 * Groups the ticker, stream and history subscriptions of one connection and routes their incoming
 * data to replaceable listeners. Each SubscriptionHolder gets a callback that checks for the event
 * dispatch thread and forwards to whichever listener field is set at that moment, so a null
 * listener means the notification goes nowhere. registerNow attaches the three holders to either
 * the main or the external collectors of a QDCentral, chosen by isExternal, and unregisterNow
 * detaches them.
 */
package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.qd.DataListener;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.ui.net.StreamStatistics;

/**
 * @see com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent
 */
class ConnectionSubscriptionHolder {

    /**
     * Fixed at construction; it selects which set of QDCentral getters registerNow uses.
     */
    private final boolean isExternal;
    final SubscriptionHolder tickerHolder;
    final SubscriptionHolder streamHolder;
    final SubscriptionHolder historyHolder;

    private TickerDataListener tickerListener;
    private StreamDataListener streamListener;
    private HistoryDataListener historyListener;

    public ConnectionSubscriptionHolder(boolean isExternal) {
        // Ticker and stream use SUBSCRIPTION mode with DataListener; history uses
        // HISTORY_SUBSCRIPTION with the record-based listener.
        this.tickerHolder = new SubscriptionHolder(RecordMode.SUBSCRIPTION, new DataListener() {
            @Override
            public void dataAvailable(final DataProvider provider) {
                Utils.checkEventDispatchThread();
                if (tickerListener != null)
                    tickerListener.tickerDataAvailable(provider);
            }
        });
        this.streamHolder = new SubscriptionHolder(RecordMode.SUBSCRIPTION, new DataListener() {
            @Override
            public void dataAvailable(final DataProvider provider) {
                Utils.checkEventDispatchThread();
                if (streamListener != null)
                    streamListener.streamDataAvailable(provider);
            }
        });
        this.historyHolder = new SubscriptionHolder(RecordMode.HISTORY_SUBSCRIPTION, new RecordListener() {
            @Override
            public void recordsAvailable(final RecordProvider provider) {
                Utils.checkEventDispatchThread();
                if (historyListener != null)
                    historyListener.historyDataAvailable(provider);
            }
        });

        this.isExternal = isExternal;
    }

    void unregisterNow() {
        // A null collector detaches the holder; a later registerNow can attach it again.
        tickerHolder.setCollector(null);
        streamHolder.setCollector(null);
        historyHolder.setCollector(null);
    }

    void registerNow(final QDCentral central) {
        if (isExternal) {
            // A central that keeps the QDCentral defaults returns null here, which has the same
            // effect on these holders as unregisterNow.
            tickerHolder.setCollector(central.getExternalTicker());
            streamHolder.setCollector(central.getExternalStream());
            historyHolder.setCollector(central.getExternalHistory());
        } else {
            tickerHolder.setCollector(central.getTicker());
            streamHolder.setCollector(central.getStream());
            historyHolder.setCollector(central.getHistory());
        }
    }

    public void setSubscriptionStat(final StreamStatistics subscrRecords) {
        // The same statistics object is given to all three holders.
        tickerHolder.setSubscriptionStat(subscrRecords);
        streamHolder.setSubscriptionStat(subscrRecords);
        historyHolder.setSubscriptionStat(subscrRecords);
    }

    public void setTickerListener(final TickerDataListener tickerListener) {
        this.tickerListener = tickerListener;
    }

    public void setStreamListener(final StreamDataListener streamListener) {
        this.streamListener = streamListener;
    }

    public void setHistoryListener(final HistoryDataListener historyListener) {
        this.historyListener = historyListener;
    }
}
