/*
 * Immutable snapshot of one object's counters: the total count and volume, their per-second rates,
 * and a key-sorted copy of custom data. The static factory builds it from a mutable Measure and a
 * period length, and ImmutableStatsNode uses that factory for every node. Equality and hashing
 * cover all five fields, so two snapshots match only if their rates also match.
 */
package com.fenvetro.tos.analytics.stats.qd.data;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Basic information about object
 */
public class ImmutableMeasure implements IMeasure {
    private final long count;
    private final long volume;
    private final double countPerSecond;
    private final long volumePerSecond;

    private final SortedMap<String, Object> customData;

    public ImmutableMeasure(long count, long volume,
                            double countPerSecond, long volumePerSecond)
    {
        this(count, volume, countPerSecond, volumePerSecond, Collections.emptyMap());
    }

    public ImmutableMeasure(long count, long volume,
                            double countPerSecond, long volumePerSecond,
                            Map<String, ?> customData)
    {
        this.count = count;
        this.volume = volume;
        this.countPerSecond = countPerSecond;
        this.volumePerSecond = volumePerSecond;
        // The source map is copied into a TreeMap, so later changes to the caller's map are not
        // seen and iteration follows key order. An empty source gets the shared empty sorted map
        // rather than a new TreeMap.
        this.customData = !customData.isEmpty()
                ? new TreeMap<>(customData)
                : Collections.emptySortedMap();
    }

    /**
     * Durations shorter than 1 second are treated as 1 second, so {@code countPerSecond}
     * and {@code volumePerSecond} will be equal to {@code count} and {@code volume}.
     */
    public static ImmutableMeasure from(Measure source, Duration duration) {
        // Duration.getSeconds drops the fractional part, so 2.9 s counts as 2 and 500 ms counts as
        // 0. Zero and negative values are raised to 1 to avoid dividing by zero.
        long seconds = duration.getSeconds();
        if (seconds < 1) {
            seconds = 1;
        }
        long count = source.getCount();
        long volume = source.getVolume();
        double countPerSecond = (double) count / seconds;
        // Integer division truncates the volume rate, while the count rate keeps its fraction. For
        // count 7, volume 10 and 4 seconds, countPerSecond is 1.75 and volumePerSecond is 2.
        long volumePerSecond = volume / seconds;

        return new ImmutableMeasure(count, volume,
                countPerSecond, volumePerSecond,
                source.getCustomData());
    }

    @Override
    public long getCount() {
        return count;
    }

    @Override
    public long getVolume() {
        return volume;
    }

    public double getCountPerSecond() {
        return countPerSecond;
    }

    public long getVolumePerSecond() {
        return volumePerSecond;
    }

    /**
     * @return Sorted by keys unmodifiable map view of custom (user) information
     */
    @Override
    public SortedMap<String, Object> getCustomData() {
        return Collections.unmodifiableSortedMap(customData);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImmutableMeasure that = (ImmutableMeasure) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with the boxed values hashed below.
        return count == that.count && volume == that.volume &&
                Double.compare(that.countPerSecond, countPerSecond) == 0 &&
                volumePerSecond == that.volumePerSecond &&
                customData.equals(that.customData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(count, volume, countPerSecond, volumePerSecond, customData);
    }

    @Override
    public String toString() {
        return "{" +
                "count=" + count +
                ", volume=" + volume +
                ", countPerSecond=" + countPerSecond +
                ", volumePerSecond=" + volumePerSecond +
                ", customData=" + customData +
                '}';
    }
}
