package com.fenvetro.qd.util;

/**
 * Converts times to the time-sequence form that records with time are ordered by: whole seconds in
 * the high 32 bits, and the milliseconds of the second in bits 22 to 31 of the low half, whose lower
 * bits are left for a sequence number.
 */
public class TimeSequenceUtil {
    private TimeSequenceUtil() {
    }

    public static long getTimeSequenceFromTimeMillis(long timeMillis) {
        long seconds = Math.floorDiv(timeMillis, 1000);
        long millis = Math.floorMod(timeMillis, 1000);
        return seconds << 32 | millis << 22;
    }
}
