/*
 * Marker type that adds nothing to AutoCloseable, so gatherers can be used in try-with-resources.
 */
package com.fenvetro.tos.analytics.stats.qd.gather;

public interface StatsGatherer extends AutoCloseable {
}
