package com.fenvetro.tos.util;

import com.fenvetro.util.Timing;

/**
 * The trading calendar's notion of now: days are those of the exchange's Central time. Now is what
 * the time provider tells, this machine's clock unless another provider is set (the position of a
 * replay, for example).
 */
public class TradingTime {
    private static volatile TimeProvider timeProvider = TimeProvider.DEFAULT;

    private TradingTime() {
    }

    public static TimeProvider getTimeProvider() {
        return timeProvider;
    }

    /**
     * Sets the source of the current time; null sets this machine's clock.
     */
    public static void setTimeProvider(TimeProvider provider) {
        timeProvider = provider == null ? TimeProvider.DEFAULT : provider;
    }

    /**
     * Returns the current time, in milliseconds since the epoch.
     */
    public static long getMillis() {
        return timeProvider.getTime();
    }

    /**
     * Returns the current trading day.
     */
    public static Timing.Day today() {
        return Timing.CST.getByTime(getMillis());
    }
}
