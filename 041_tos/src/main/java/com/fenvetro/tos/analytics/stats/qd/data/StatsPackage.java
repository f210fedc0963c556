/*
 * Mutable collector for one stats period. It holds the package and period types, a start time, a
 * settable duration and the top-level nodes keyed by name. ImmutableStatsPackage.from reads
 * startTime as epoch milliseconds and duration as milliseconds, then hangs these nodes under a
 * temporary root.
 */
package com.fenvetro.tos.analytics.stats.qd.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stats package containing additions to Root of stats tree
 * and some additional information
 */
public class StatsPackage {

    private final StatsPackageType type;
    private final StatsPeriodType periodType;
    private final long startTime;
    /**
     * Not final, so it can be set once the period ends. It stays 0 until setDuration is called.
     */
    private long duration;

    private final Map<String, StatsNode> nodes;

    public StatsPackage(StatsPackageType type, StatsPeriodType periodType, long startTime) {
        this.nodes = new HashMap<>();

        this.type = type;
        this.periodType = periodType;
        this.startTime = startTime;
    }

    /**
     * Calls {@link #setDuration(long dur)}
     */
    public StatsPackage(StatsPackageType type, StatsPeriodType periodType, long startTime, long duration) {
        this(type, periodType, startTime);

        setDuration(duration);
    }

    public StatsPackageType getType() {
        return type;
    }

    public StatsPeriodType getPeriodType() {
        return periodType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long dur) {
        this.duration = dur;
    }

    /**
     * @return unmodifiable (but all children are modifiable) view of completed map of {@link StatsPackageType#getChildType() children} of root node.
     */
    public Map<String, StatsNode> getNodes() {
        return Collections.unmodifiableMap(nodes);
    }

    public StatsNode computeNodeIfAbsent(String name, StatsNodeType type) {
        Function<String, StatsNode> createNodeFunction = k -> new StatsNode(k, type);
        // An existing node is returned unchanged, keeping its original type. A new node is created
        // only for an absent name.
        return nodes.computeIfAbsent(name, createNodeFunction);
    }

    @Override
    public String toString() {
        return "{" +
                "type=" + type +
                ", periodType=" + periodType +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", nodes.size=" + nodes.size() +
                '}';
    }
}
