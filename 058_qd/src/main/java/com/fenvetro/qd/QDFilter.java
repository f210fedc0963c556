package com.fenvetro.qd;

/**
 * A filter of the subscription that a collector hands to a distributor.
 */
public abstract class QDFilter implements SubscriptionFilter {
    /**
     * Returns the filter that accepts what the subscription filter accepts.
     */
    public static QDFilter fromFilter(SubscriptionFilter filter, DataScheme scheme) {
        return new QDFilter() {
            @Override
            public boolean acceptRecord(DataRecord record, int cipher, String symbol) {
                return filter.acceptRecord(record, cipher, symbol);
            }

            @Override
            public String toString() {
                return String.valueOf(filter);
            }
        };
    }
}
