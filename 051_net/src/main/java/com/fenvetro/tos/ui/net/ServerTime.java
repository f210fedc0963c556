package com.fenvetro.tos.ui.net;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.monitoring.PingStatistics;

/**
 * Static accessors of server time.
 */
public class ServerTime {

    public static final PropertyKey<TimeModel> KEY = new PropertyKey<>(TimeModel.class);

    private ServerTime() {
    }

    /**
     * An immutable snapshot. setTimes replaces it whole, so readers never see fields mixed from
     * different updates.
     */
    private static class TimeModel {
        final long timeError;
        final long lastTimeAdjustment;
        final PingStatistics pingStatistics;

        TimeModel(long timeError, long lastTimeAdjustment, PingStatistics pingStatistics) {
            this.timeError = timeError;
            this.lastTimeAdjustment = lastTimeAdjustment;
            this.pingStatistics = pingStatistics;
        }
    }

    /**
     * Client estimate of server time corrected for time difference.
     *
     * @param aicd context descriptor
     * @return time in milliseconds
     */
    public static long getServerTime(ContextDescriptor aicd) {
        TimeModel tm = KEY.getValue(aicd);
        // timeError is added to the local clock: 250 with local 1000000 gives 1000250. With no
        // model the estimate is the local clock.
        return (tm == null ? 0 : tm.timeError) + System.currentTimeMillis();
    }

    /**
     * Estimate of server time error vs local clock.
     *
     * @param aicd context descriptor
     * @return time in milliseconds
     */
    public static long getTimeError(ContextDescriptor aicd) {
        TimeModel tm = KEY.getValue(aicd);
        return tm == null ? 0 : tm.timeError;
    }

    /**
     * Estimate of last correction to server time.
     *
     * @param aicd context descriptor
     * @return time in milliseconds
     */
    public static long getLastTimeAdjustment(ContextDescriptor aicd) {
        TimeModel tm = KEY.getValue(aicd);
        return tm == null ? 0 : tm.lastTimeAdjustment;
    }

    /**
     * Connection ping statistics.
     *
     * @param aicd context descriptor
     * @return ping statistics
     */
    public static PingStatistics getPingStatistics(ContextDescriptor aicd) {
        TimeModel tm = KEY.getValue(aicd);
        // Returns PingStatistics.ZERO rather than null before any times are set.
        return tm == null ? PingStatistics.ZERO : tm.pingStatistics;
    }

    /**
     * Updates server and local times.
     *
     * @param aicd            context descriptor
     * @param timeError error in milliseconds between server time and local
     * @param lastTimeAdjustment last time adjustment
     * @param stat ping statistics
     */
    public static void setTimes(ContextDescriptor aicd, long timeError,
        long lastTimeAdjustment, PingStatistics stat)
    {
        // Replaces the whole model in one step instead of changing fields.
        KEY.setValue(aicd, new TimeModel(timeError, lastTimeAdjustment, stat));
    }

}
