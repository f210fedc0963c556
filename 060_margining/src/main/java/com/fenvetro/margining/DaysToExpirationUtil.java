package com.fenvetro.margining;

import com.fenvetro.util.Timing;

/**
 * Expiration times and days to expiration as the pricing math uses them. Times are milliseconds
 * since the epoch; expiration days are days since 1970-01-01 in Central time.
 */
public final class DaysToExpirationUtil {
    public static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    /**
     * Equity options settled at the close stop trading at 15:00 Central time.
     */
    private static final long PM_EXPIRATION_OFFSET = 15L * 60 * 60 * 1000;

    /**
     * Options settled at the open expire at 8:30 Central time.
     */
    private static final long AM_EXPIRATION_OFFSET = (8L * 60 + 30) * 60 * 1000;

    /**
     * Options on futures expire at the futures close, 15:15 Central time.
     */
    private static final long FUTURE_OPTION_EXPIRATION_OFFSET = (15L * 60 + 15) * 60 * 1000;

    private DaysToExpirationUtil() {
    }

    /**
     * @param expirationDayId expiration day, days since 1970-01-01.
     * @param pmSettlement true if settled at the close of the day, false if at the open.
     * @param futureOption true for options on futures, which expire at the futures close.
     * @return the time the math counts as the expiration.
     */
    public static long calculateExpirationForMath(int expirationDayId, boolean pmSettlement, boolean futureOption) {
        long dayStart = Timing.CST.getById(expirationDayId).day_start;
        if (futureOption)
            return dayStart + FUTURE_OPTION_EXPIRATION_OFFSET;
        return dayStart + (pmSettlement ? PM_EXPIRATION_OFFSET : AM_EXPIRATION_OFFSET);
    }

    /**
     * @return fractional days from the current time to the expiration; 0 once expired.
     */
    public static double calculateDaysToExpirationMillisByTime(long expiration, long currentTime) {
        return Math.max(0, expiration - currentTime) / (double) MILLIS_PER_DAY;
    }
}
