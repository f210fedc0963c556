package com.fenvetro.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Named diagnostic histograms. Each value is counted in the bucket of its power of two: bucket 0
 * holds values below 1, bucket k values from 2^(k-1) to 2^k - 1.
 */
public class Histogram {
    private static final int BUCKETS = 64;
    private static final Map<String, AtomicLongArray> HISTOGRAMS = new ConcurrentHashMap<>();

    private Histogram() {
    }

    /**
     * Counts the value in the histogram of the given name, creating the histogram on first use.
     */
    public static void addValue(String name, long value) {
        int bucket = value <= 0 ? 0 : BUCKETS - Long.numberOfLeadingZeros(value);
        HISTOGRAMS.computeIfAbsent(name, n -> new AtomicLongArray(BUCKETS + 1)).incrementAndGet(bucket);
    }
}
