package com.fenvetro.tos.analytics.stats.qd;

/**
 * Registration side of stats delivery; listeners added here are the ones that receive
 * statsReceived calls.
 */
public interface StatsNotifier {

    /**
     * Subscribes to stats package notifications.
     */
    void addStatsListener(StatsListener listener);

    /**
     * Unsubscribes from stats package notifications.
     */
    void removeStatsListener(StatsListener listener);
}
