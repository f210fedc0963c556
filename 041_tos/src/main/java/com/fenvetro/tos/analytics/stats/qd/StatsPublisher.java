package com.fenvetro.tos.analytics.stats.qd;

import com.fenvetro.tos.analytics.stats.qd.data.ImmutableStatsPackage;

/**
 * Producer side: a finished immutable package is handed over here for delivery.
 */
public interface StatsPublisher {

    /**
     * Posts an aggregated stats package.
     */
    void postStats(ImmutableStatsPackage stats);
}
