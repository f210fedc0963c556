package com.fenvetro.qd;

import com.fenvetro.qd.stats.QDStats;

/**
 * Hands the records that its distributors publish to the agents subscribed to their records and
 * symbols, and tells the distributors what the agents subscribe to.
 */
public interface QDCollector {
    DataScheme getScheme();

    QDContract getContract();

    QDAgent.Builder agentBuilder();

    QDDistributor.Builder distributorBuilder();

    /**
     * Closes every agent and distributor of the collector.
     */
    void close();

    /**
     * Builds a collector.
     *
     * @param <T> the kind of collector built
     */
    interface Builder<T extends QDCollector> {
        Builder<T> withScheme(DataScheme scheme);

        Builder<T> withStats(QDStats stats);

        T build();
    }
}
