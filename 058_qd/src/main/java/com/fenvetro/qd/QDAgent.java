package com.fenvetro.qd;

import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.qd.ng.RecordSource;

/**
 * Takes from its collector the records of the records and symbols it is subscribed to, and holds
 * them until they are retrieved.
 */
public interface QDAgent extends RecordProvider {
    /**
     * Adds the records and symbols of the source to the subscription.
     */
    void addSubscription(RecordSource source);

    /**
     * Removes the records and symbols of the source from the subscription.
     */
    void removeSubscription(RecordSource source);

    /**
     * Replaces the agent's subscription with the records of the source.
     */
    void setSubscription(RecordSource source);

    /**
     * Drops the whole subscription and leaves the collector.
     */
    void close();

    /**
     * Builds an agent of its collector.
     */
    interface Builder {
        QDAgent build();

        /**
         * Asks for agents that receive the history snapshot flags of the records they take; a
         * collector that keeps no history has none to give, and ignores it.
         */
        default Builder withHistorySnapshot(boolean historySnapshot) {
            return this;
        }
    }
}
