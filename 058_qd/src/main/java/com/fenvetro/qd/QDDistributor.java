package com.fenvetro.qd;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordSource;

/**
 * Publishes records into its collector, and learns from it what the agents subscribe to.
 */
public interface QDDistributor {
    /**
     * Publishes the records of the source, from its position on.
     */
    void process(RecordSource source);

    /**
     * Publishes the records that the iterator has left; a record source (such as a
     * {@link com.fenvetro.qd.ng.RecordBuffer}) is published with its event flags, from its position on.
     */
    default void processData(DataIterator iterator) {
        if (iterator instanceof RecordSource) {
            process((RecordSource) iterator);
            return;
        }
        RecordBuffer buffer = new RecordBuffer();
        buffer.processData(iterator, null);
        process(buffer);
    }

    /**
     * Returns the provider of the records and symbols the agents have subscribed to.
     */
    SubscriptionProvider getAddedSubscriptionProvider();

    /**
     * Returns the provider of the records and symbols the agents have unsubscribed from.
     */
    SubscriptionProvider getRemovedSubscriptionProvider();

    /**
     * Leaves the collector.
     */
    void close();

    /**
     * Builds a distributor of its collector.
     */
    interface Builder {
        /**
         * Limits the subscription the distributor learns of to what the filter accepts.
         */
        Builder withFilter(QDFilter filter);

        QDDistributor build();
    }
}
