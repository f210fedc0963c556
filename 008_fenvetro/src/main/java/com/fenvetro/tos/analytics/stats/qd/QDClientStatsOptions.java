package com.fenvetro.tos.analytics.stats.qd;

import com.fenvetro.logging.Logging;

import net.jcip.annotations.ThreadSafe;

/**
 * Thread-safe class representing statistics options.
 */
@ThreadSafe
public class QDClientStatsOptions {
    private static final Logging log = Logging.getLogging(QDClientStatsOptions.class);

    /**
     * Volatile so a value set on one thread is seen by others; aggregationSeconds stays 0 until
     * set.
     */
    private static volatile boolean statsEnabled;
    private static volatile int aggregationSeconds;

    // prevent instantiation of this class
    private QDClientStatsOptions() {}

    public static boolean isStatsEnabled() {
        return statsEnabled;
    }

    public static void setStatsEnabled(boolean enabled) {
        statsEnabled = enabled;
    }

    public static int getAggregationSeconds() {
        return aggregationSeconds;
    }

    /**
     * Zero and negative periods are rejected.
     */
    public static void setAggregationSeconds(int seconds) {
        if (seconds <= 0) {
            throw new IllegalArgumentException("Aggregation period is negative or 0");
        }

        aggregationSeconds = seconds;
    }

    /**
     * Parse string and set aggregationSeconds if it represents a positive integer.
     *
     * @return true if parsing was successful
     */
    public static boolean parseAggregationSeconds(String seconds) {
        try {
            // NumberFormatException is an IllegalArgumentException, so one catch covers null,
            // non-numeric and negative text as well as the setter's rejection. Values from 2^31 up
            // parse to a negative int and are rejected.
            setAggregationSeconds(Integer.parseUnsignedInt(seconds));
            return true;
        } catch (IllegalArgumentException e) {
            log.error("Failed to parse aggregation period: " + seconds, e);
        }
        return false;
    }
}
