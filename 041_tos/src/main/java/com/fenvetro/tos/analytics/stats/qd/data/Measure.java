/*
 * Mutable accumulator for a count, a volume and a map of custom values. Callers add deltas through
 * the add methods, and addData(IMeasure) merges another measure's totals. ImmutableMeasure.from
 * later freezes it into a snapshot.
 */
package com.fenvetro.tos.analytics.stats.qd.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic aggregation counters of object.
 *
 * @see ImmutableMeasure for immutable implementation
 */
public class Measure implements IMeasure {
    private long count;
    private long volume;

    /**
     * Starts as the shared immutable empty map, so every write must call initLazyCustomData first.
     * A view returned by getCustomData before the first write stays bound to this empty map.
     */
    private Map<String, Object> customData = Collections.emptyMap();

    @Override
    public long getCount() {
        return count;
    }

    @Override
    public long getVolume() {
        return volume;
    }

    public void addCount(long addedCount) {
        count += addedCount;
    }

    public void addVolume(long addedVolume) {
        volume += addedVolume;
    }

    public void addData(long addedCount, long addedVolume) {
        addCount(addedCount);
        addVolume(addedVolume);
    }

    public void addData(IMeasure other) {
        addCount(other.getCount());
        addVolume(other.getVolume());
    }

    /**
     * @return unmodifiable view of map
     */
    @Override
    public Map<String, Object> getCustomData() {
        return Collections.unmodifiableMap(customData);
    }

    public void putCustomValue(String key, Object value) {
        initLazyCustomData();
        customData.put(key, value);
    }

    /**
     * Any existing Number is read through intValue before the addend is added. For example, a
     * stored 2.7 plus 1 becomes the Integer 3. A missing key or a non-numeric value is replaced by
     * the addend alone.
     */
    public void addCustomInt(String key, int addedInt) {
        initLazyCustomData();
        customData.compute(key, (k, v) -> (v instanceof Number) ?
                ((Number) v).intValue() + addedInt : addedInt);
    }

    public void addCustomLong(String key, long addedLong) {
        initLazyCustomData();
        customData.compute(key, (k, v) -> (v instanceof Number) ?
                ((Number) v).longValue() + addedLong : addedLong);
    }

    public void addCustomDouble(String key, double addedDouble) {
        initLazyCustomData();
        customData.compute(key, (k, v) -> (v instanceof Number) ?
                ((Number) v).doubleValue() + addedDouble : addedDouble);
    }

    private void initLazyCustomData() {
        // Emptiness, not identity, is tested, so an already created but empty HashMap is also
        // swapped for a fresh one.
        if (customData.isEmpty()) {
            customData = new HashMap<>();
        }
    }

    @Override
    public String toString() {
        return "{" +
                "count=" + count +
                ", volume=" + volume +
                ", customData=" + customData +
                '}';
    }
}
