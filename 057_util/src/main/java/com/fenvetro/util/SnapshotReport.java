package com.fenvetro.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the reports built from {@link JvmStateSnapshot}s, with the formats of their figures.
 */
public abstract class SnapshotReport {

    private static final double MB = 1024.0 * 1024.0;

    /**
     * @return the byte count in megabytes, for example "512.3 MB"; "n/a" for a negative (unknown)
     * count
     */
    public static String memoryFormat(long bytes) {
        return bytes < 0 ? "n/a" : String.format(Locale.US, "%.1f MB", bytes / MB);
    }

    /**
     * @return the fraction as a percentage, for example 0.1234 as "12.3%"
     */
    public static String formatPercent(double fraction) {
        return String.format(Locale.US, "%.1f%%", fraction * 100);
    }

    /**
     * @return the milliseconds in seconds, for example 1234 as "1.234"; "?" for a negative
     * (unknown) time
     */
    public static String formatSeconds(long millis) {
        return millis < 0 ? "?" : String.format(Locale.US, "%.3f", millis / 1000.0);
    }

    /**
     * @return the share of the duration that a time counter grew by, as a percentage
     */
    public static String formatTime(long time, long prevTime, long duration) {
        return duration <= 0 ? "-" : formatPercent((double) (time - prevTime) / duration);
    }

    /**
     * @return a log line of the state at the second snapshot and the change since the first: time,
     * heap, collections and CPU load
     */
    public static String getLogLine(JvmStateSnapshot prev, JvmStateSnapshot cur) {
        long duration = Math.max(cur.time - prev.time, 0);
        return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(cur.time)) +
            " heap: " + memoryFormat(cur.heap.getUsed()) + " / " + memoryFormat(cur.heap.getCommitted()) +
            " gc: " + (cur.gc_count - prev.gc_count) + " " + formatTime(cur.gc_time, prev.gc_time, duration) +
            " cpu: " + formatTime(cur.cpu_time, prev.cpu_time, duration);
    }
}
