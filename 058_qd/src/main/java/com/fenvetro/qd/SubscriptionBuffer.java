package com.fenvetro.qd;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the records and symbols of a subscription in the order they are visited.
 */
public class SubscriptionBuffer implements SubscriptionVisitor {
    private final List<Entry> entries = new ArrayList<>();

    @Override
    public boolean hasCapacity() {
        return true;
    }

    @Override
    public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
        entries.add(new Entry(record, cipher, symbol, time));
    }

    /**
     * Adds the subscription that the other buffer holds, which keeps it.
     */
    public void processSubscription(SubscriptionBuffer other) {
        other.examineSubscription(this);
    }

    /**
     * Hands the subscription held to the visitor for as long as it has capacity, and keeps it.
     *
     * @return whether some was left out because the visitor ran out of capacity
     */
    public boolean examineSubscription(SubscriptionVisitor visitor) {
        for (Entry e : entries) {
            if (!visitor.hasCapacity())
                return true;
            visitor.visitRecord(e.record, e.cipher, e.symbol, e.time);
        }
        return false;
    }

    private static class Entry {
        final DataRecord record;
        final int cipher;
        final String symbol;
        final long time;

        Entry(DataRecord record, int cipher, String symbol, long time) {
            this.record = record;
            this.cipher = cipher;
            this.symbol = symbol;
            this.time = time;
        }
    }
}
