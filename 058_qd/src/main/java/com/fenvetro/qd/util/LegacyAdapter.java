package com.fenvetro.qd.util;

import com.fenvetro.qd.SubscriptionIterator;
import com.fenvetro.qd.ng.RecordSource;

/**
 * Reads subscriptions handed on as {@link SubscriptionIterator}s through the record sources they
 * are.
 */
public class LegacyAdapter {
    private LegacyAdapter() {
    }

    /**
     * Returns the source to read the subscription through; reading it moves the iterator on.
     */
    public static RecordSource of(SubscriptionIterator iterator) {
        return (RecordSource) iterator;
    }
}
