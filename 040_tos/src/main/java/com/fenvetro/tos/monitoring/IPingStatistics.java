package com.fenvetro.tos.monitoring;

import java.io.Serializable;

/**
 * Round-trip timing of the pings a client made over one aggregation period.
 */
public interface IPingStatistics extends Serializable {
    long getAggregationPeriod();

    long getPerformedRequests();

    Stats getDurationToServer();

    Stats getDurationFromServer();
}
