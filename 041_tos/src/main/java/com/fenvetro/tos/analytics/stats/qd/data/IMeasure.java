package com.fenvetro.tos.analytics.stats.qd.data;

import java.util.Map;

/**
 * Interface for basic information about object
 * @see Measure for mutable implementation
 */
public interface IMeasure {
    /**
     * Count and volume are raw totals for a period; per-second rates exist only on
     * ImmutableMeasure.
     */
    long getCount();
    long getVolume();

    /**
     * @return Map of custom (user) information
     */
    Map<String, Object> getCustomData();
}
