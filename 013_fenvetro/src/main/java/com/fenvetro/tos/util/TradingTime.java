package com.fenvetro.tos.util;

import com.fenvetro.util.Timing;

/**
 * The trading calendar's notion of now: days are those of the exchange's Central time.
 */
public class TradingTime {
    private TradingTime() {
    }

    /**
     * Returns the current time, in milliseconds since the epoch.
     */
    public static long getMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the current trading day.
     */
    public static Timing.Day today() {
        return Timing.CST.getByTime(System.currentTimeMillis());
    }
}
