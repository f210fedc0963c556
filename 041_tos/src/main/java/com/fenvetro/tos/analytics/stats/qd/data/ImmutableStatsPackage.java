package com.fenvetro.tos.analytics.stats.qd.data;

import java.time.Duration;
import java.time.Instant;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Stats package containing additions to Root of stats tree
 * and some additional information
 *
 * @see ImmutableStatsNode
 */
@Immutable
public class ImmutableStatsPackage {

    /**
     * Name of the root node built in from(); it is not taken from the source package.
     */
    private static final String ROOT_NAME = "Root";

    private final StatsPackageType type;
    private final StatsPeriodType periodType;
    private final Instant start;
    private final Duration duration;
    private final ImmutableStatsNode rootNode;

    public ImmutableStatsPackage(StatsPackageType type, StatsPeriodType periodType, Instant start, Duration duration,
                                 ImmutableStatsNode rootNode) {
        this.type = type;
        this.periodType = periodType;
        this.start = start;
        this.duration = duration;
        this.rootNode = rootNode;
    }

    /**
     * Creates immutable stats package from {@code source}.
     * <p>
     * Calculates {@link ImmutableMeasure#getCountPerSecond() countPerSecond} and
     * {@link ImmutableMeasure#getVolumePerSecond() volumePerSecond} statistics by dividing the counters
     * by the package duration.
     *
     * @param source mutable source {@link StatsPackage} for immutable package
     * @see ImmutableStatsNode#from(StatsNode, Duration)
     */
    public static ImmutableStatsPackage from(StatsPackage source) {
        // Source times are epoch milliseconds. The duration keeps its milliseconds, but rates use
        // only whole seconds: 1500 ms counts as 1 s.
        Instant start = Instant.ofEpochMilli(source.getStartTime());
        Duration duration = Duration.ofMillis(source.getDuration());

        // create temp root node with children from source
        StatsNode sourceRoot = new StatsNode(ROOT_NAME, StatsNodeType.ROOT);
        sourceRoot.setChildren(source.getNodes());
        ImmutableStatsNode root = ImmutableStatsNode.from(sourceRoot, duration);

        return new ImmutableStatsPackage(source.getType(), source.getPeriodType(), start, duration, root);
    }

    public StatsPackageType getType() {
        return type;
    }

    public StatsPeriodType getPeriodType() {
        return periodType;
    }

    public Instant getStart() {
        return start;
    }

    public Duration getDuration() {
        return duration;
    }

    public ImmutableStatsNode getRootNode() {
        return rootNode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImmutableStatsPackage that = (ImmutableStatsPackage) o;
        return type == that.type &&
                periodType == that.periodType &&
                start.equals(that.start) &&
                duration.equals(that.duration) &&
                rootNode.equals(that.rootNode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, periodType, start, duration, rootNode);
    }

    @Override
    public String toString() {
        return "{" +
                "type=" + type +
                ", periodType=" + periodType +
                ", start=" + start +
                ", duration=" + duration +
                ", children.size=" + rootNode.getChildren().size() +
                '}';
    }

}
