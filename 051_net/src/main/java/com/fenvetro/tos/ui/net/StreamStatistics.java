/*
 * Counts values per second in a 60-slot ring indexed by epoch second modulo 60, and folds older
 * counts into a running total. Every synchronized method first calls compact() to advance the ring
 * to the current second.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.pcontext.PropertyKey;

public class StreamStatistics {
    public static final PropertyKey<StreamStatistics> DATA_SENT = new PropertyKey<>(StreamStatistics.class);
    public static final PropertyKey<StreamStatistics> DATA_RECEIVED = new PropertyKey<>(StreamStatistics.class);
    public static final PropertyKey<StreamStatistics> QUOTES_RECEIVED = new PropertyKey<>(StreamStatistics.class);
    public static final PropertyKey<StreamStatistics> SUBSCRIPTION_SENT = new PropertyKey<>(StreamStatistics.class);

    private final long[] minute_bytes = new long[60];
    private long total_bytes;

    private long last_compact = System.currentTimeMillis() / 1000;

    public synchronized void addValue(int value) {
        compact();
        minute_bytes[(int) (last_compact % 60)] += value;
    }

    public synchronized long getTotal() {
        compact();
        long result = total_bytes;
        for (int i = 60; --i >= 0; )
            result += minute_bytes[i];
        return result;
    }

    public synchronized long getLastMinute() {
        compact();
        long result = 0;
        for (int i = 60; --i >= 0; )
            result += minute_bytes[i];
        return result;
    }

    public synchronized long getCurrentThroughput() {
        compact();
        long result = 0;
        for (int i = 0, n = 10; i < n; i++)
            result += minute_bytes[(int) (last_compact + i - n) % 60] << i;
        return result >> 10;
    }

    private void compact() {
        long time = System.currentTimeMillis() / 1000;
        int n = 60;
        // Each slot being reused is moved into the total and cleared; after a gap of more than 60
        // seconds, each slot is cleared once and last_compact jumps ahead.
        while (last_compact < time && n-- > 0) {
            int i = (int) (++last_compact % 60);
            total_bytes += minute_bytes[i];
            minute_bytes[i] = 0;
        }
        last_compact = time;
    }
}
