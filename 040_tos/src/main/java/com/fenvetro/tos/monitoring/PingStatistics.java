/*
 * Holds an immutable snapshot of ping measurements: the aggregation period, the number of
 * performed requests, and the minimum, maximum and average durations to the server and from it.
 * The constructor groups the six duration arguments into two Stats objects, the getters return
 * those objects, and toString flattens everything into one line through LogBuilder.
 */
package com.fenvetro.tos.monitoring;

import com.fenvetro.tos.util.log.LogBuilder;

public class PingStatistics implements IPingStatistics {
    private static final long serialVersionUID = 930784449217286139L;

    /**
     * A shared instance with every count and duration at zero, for use when there is nothing to
     * report.
     */
    public static final PingStatistics ZERO = new PingStatistics(0, 0, 0, 0, 0, 0, 0, 0);

    private final long aggregationPeriod;
    private final long performedRequests;
    private final Stats durationToServer;
    private final Stats durationFromServer;

    public PingStatistics(long aggregationPeriod, long performedRequests, long averageDurationToServer,
        long minDurationToServer, long maxDurationToServer, long averageDurationFromServer, long minDurationFromServer,
        long maxDurationFromServer)
    {
        this.aggregationPeriod = aggregationPeriod;
        this.performedRequests = performedRequests;
        // The arguments arrive as average, minimum, maximum, but Stats is built with minimum,
        // maximum, average. A change to either order must be matched here, or the values end up in
        // the wrong fields.
        this.durationToServer =
            new Stats(minDurationToServer, maxDurationToServer, averageDurationToServer);
        this.durationFromServer =
            new Stats(minDurationFromServer, maxDurationFromServer, averageDurationFromServer);
    }

    /*
     * @see com.fenvetro.tos.monitoring.IPingStatistics#getAggregationPeriod()
     */
    @Override
    public long getAggregationPeriod() {
        return aggregationPeriod;
    }

    /*
     * @see com.fenvetro.tos.monitoring.IPingStatistics#getPerformedRequests()
     */
    @Override
    public long getPerformedRequests() {
        return performedRequests;
    }

    /*
     * @see com.fenvetro.tos.monitoring.IPingStatistics#getDurationToServer()
     */
    @Override
    public Stats getDurationToServer() {
        return durationToServer;
    }

    /*
     * @see com.fenvetro.tos.monitoring.IPingStatistics#getDurationFromServer()
     */
    @Override
    public Stats getDurationFromServer() {
        return durationFromServer;
    }

    @Override
    public String toString() {
        // Each direction is written as average, minimum, maximum, under the short keys "avgTo" and
        // "avgFrom" and their min and max counterparts.
        return LogBuilder.create(PingStatistics.class)
            .field("period", aggregationPeriod)
            .field("requests", performedRequests)
            .field("avgTo", durationToServer.avg)
            .field("minTo", durationToServer.min)
            .field("maxTo", durationToServer.max)
            .field("avgFrom", durationFromServer.avg)
            .field("minFrom", durationFromServer.min)
            .field("maxFrom", durationFromServer.max)
            .build();
    }
}
