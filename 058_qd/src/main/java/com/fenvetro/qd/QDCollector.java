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
     * Builds the agent with the builder, which must be one of this collector's.
     */
    default QDAgent buildAgent(QDAgent.Builder builder) {
        return builder.build();
    }

    /**
     * Returns a distributor that learns of the subscription the filter accepts, or of all of it
     * when the filter is null.
     */
    default QDDistributor createDistributor(SubscriptionFilter filter) {
        return distributorBuilder().withFilter(filter == null ? null : QDFilter.fromFilter(filter, getScheme())).build();
    }

    /**
     * Sets the handler of what the listeners of the collector's agents and distributors throw;
     * null sets {@link QDErrorHandler#DEFAULT}.
     */
    void setErrorHandler(QDErrorHandler errorHandler);

    /**
     * Hands the records and symbols that the agents are subscribed to, with the earliest time they
     * are wanted from, to the visitor for as long as it has capacity.
     *
     * @return whether some was left out because the visitor ran out of capacity
     */
    boolean examineSubscription(SubscriptionVisitor visitor);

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
