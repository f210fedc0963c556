package com.fenvetro.tos.analytics.stats.qd;

import com.fenvetro.tos.analytics.stats.qd.data.ImmutableStatsPackage;

/**
 * Callback for aggregated stats; the package it receives is immutable, so it can be kept or passed
 * on as is.
 */
public interface StatsListener {

    /**
     * Notifies observer about new stats packages with aggregated data.
     */
    void statsReceived(ImmutableStatsPackage stats);
}
