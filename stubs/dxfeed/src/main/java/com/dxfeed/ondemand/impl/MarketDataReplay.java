// Stand-in for com.dxfeed.ondemand.impl.MarketDataReplay of the outside dxFeed API, which no
// registry serves. The replay engine fetches the history of the market from the on demand service;
// that service is not here.
package com.dxfeed.ondemand.impl;

import com.fenvetro.qd.SubscriptionBuffer;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;

/**
 * Replays the market as it was at a time, for the records and symbols subscribed to. This
 * stand-in reaches no on demand service: it keeps what it is told, has nothing to fetch (all the
 * data it could give is available at once) and gives empty snapshots and updates.
 */
public class MarketDataReplay {
    private MarketDataToken token;
    private SubscriptionBuffer subscription;
    private long time;
    private boolean started;

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized void setToken(MarketDataToken token) {
        this.token = token;
    }

    /**
     * Sets the time, in milliseconds, that the replay goes on from.
     */
    public synchronized void setTime(long time) {
        this.time = time;
    }

    public synchronized void setSubscription(SubscriptionBuffer subscription) {
        this.subscription = subscription;
    }

    /**
     * Returns the share, from 0 to 1, of the data for the time on that is available; here all of
     * it, as there is nothing to fetch.
     */
    public double getAvailableData(long time) {
        return 1;
    }

    /**
     * Returns the state of the subscribed records at the time.
     */
    public RecordBuffer getSnapshot(long time) {
        return new RecordBuffer(RecordMode.DATA);
    }

    /**
     * Returns the records that changed since the last snapshot or update, up to the time.
     */
    public RecordBuffer getUpdate(long time) {
        return new RecordBuffer(RecordMode.DATA);
    }

    @Override
    public synchronized String toString() {
        return "MarketDataReplay{" + (started ? "started" : "stopped") + ", time=" + time + ", token=" + token +
            ", subscription=" + subscription + "}";
    }
}
