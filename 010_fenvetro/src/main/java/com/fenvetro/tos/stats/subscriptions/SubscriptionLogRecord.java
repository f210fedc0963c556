/*
 * Groups the subscription items that one trace call collects for a single user id and contract, so
 * they are queued and later logged as one entry.
 */
package com.fenvetro.tos.stats.subscriptions;

import com.fenvetro.qd.QDContract;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionLogRecord {
    private final int userId;
    private final QDContract contract;
    private final List<SubscriptionItem> items;

    public SubscriptionLogRecord(int userId, QDContract contract) {
        this.userId = userId;
        this.contract = contract;
        this.items = new ArrayList<>();
    }

    public QDContract getContract() {
        return contract;
    }

    public int getUserId() {
        return userId;
    }

    public void addItem(String recordName, String symbol, long time, boolean isCancellation) {
        items.add(new SubscriptionItem(recordName, symbol, time, isCancellation));
    }

    /**
     * Returns the live backing list, not a copy; the logger checks its size and the worker
     * iterates it.
     */
    public List<SubscriptionItem> getItems() {
        return items;
    }
}
