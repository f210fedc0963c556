/*
 * Static helpers for futures margin settings: constant bounds and defaults, limits read from
 * MarginLimits, and time-of-day values handled with the shared MPPValues TIME_FORMAT and
 * TIME_ZONE. The class initializer parses four reference times once into millisecond values.
 * Checks such as isDefaultStartTime compare by exact equality, so a time matches only if it was
 * produced the same way. Text that fails to parse becomes UNDEFINED_TIME.
 */
package com.fenvetro.tos.data.mrp;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class FuturesMarginHelper {
    public static final long UNDEFINED_TIME = -1L;

    private static ThreadLocal<DateFormat> TIME_FORMAT = MPPValues.TIME_FORMAT;
    private static TimeZone TIME_ZONE = MPPValues.TIME_ZONE;
    private static final long DEFAULT_START_TIME;
    private static final long DEFAULT_END_TIME;

    private static final long MINIMUM_TIME;
    private static final long MAXIMUM_TIME;

    static {
        long defaultStartTime = 0, defaultEndTime = 0, minimumTime = 0, maximumTime = 0;
        try {
            // The resulting milliseconds depend on the pattern and time zone that MPPValues gives
            // TIME_FORMAT.
            defaultStartTime = TIME_FORMAT.get().parse("08:30:00").getTime();
            defaultEndTime = TIME_FORMAT.get().parse("15:15:00").getTime();

            minimumTime = TIME_FORMAT.get().parse("00:00:00").getTime();
            maximumTime = TIME_FORMAT.get().parse("23:59:59").getTime();
        } catch (ParseException ignored) {
            defaultStartTime = 0;
            defaultEndTime = 0;

            minimumTime = 0;
            maximumTime = 0;
        }

        DEFAULT_START_TIME = defaultStartTime;
        DEFAULT_END_TIME = defaultEndTime;

        MINIMUM_TIME = minimumTime;
        MAXIMUM_TIME = maximumTime;
    }

    private FuturesMarginHelper() {
    }

    public static double calculateFuturesIntradayMarginMinimum(MarginLimits marginLimits) {
        return marginLimits.getFuturesIntradayMarginMinimum();
    }

    /**
     * A constant bound of 1; unlike the minimum, it does not read MarginLimits.
     */
    public static double calculateFuturesIntradayMarginMaximum() {
        return 1;
    }

    public static double calculateFuturesIntradayNetLiqReqMinimum(MarginLimits marginLimits) {
        return marginLimits.getFuturesIntradayNetLiqReqMinimum();
    }

    public static double calculateFuturesIraMarginDefaultValue() {
        return 1;
    }

    public static double calculateFutureOptionsIraMarginDefaultValue() {
        return 1;
    }

    /**
     * No upper limit on the intraday net liquidation requirement.
     */
    public static double calculateFuturesIntradayNetLiqReqMaximum() {
        return Double.POSITIVE_INFINITY;
    }

    public static boolean isDefaultStartTime(Date time) {
        // time must not be null.
        return isDefaultStartTime(time.getTime());
    }

    public static boolean isDefaultStartTime(long time) {
        // Exact millisecond match, so a value from parseTime("08:30:00") matches, because it goes
        // through the same format.
        return time == DEFAULT_START_TIME;
    }

    public static boolean isDefaultEndTime(Date time) {
        return isDefaultEndTime(time.getTime());
    }

    public static boolean isDefaultEndTime(long time) {
        return time == DEFAULT_END_TIME;
    }

    public static long getDefaultStartTime() {
        return DEFAULT_START_TIME;
    }

    public static long getDefaultEndTime() {
        return DEFAULT_END_TIME;
    }

    public static long getMinimumTime() {
        return MINIMUM_TIME;
    }

    public static long getMaximumTime() {
        return MAXIMUM_TIME;
    }

    public static boolean isUndefinedTime(Date time) {
        return isUndefinedTime(time.getTime());
    }

    public static boolean isUndefinedTime(long time) {
        // parseTime returns a Date at this value when the text does not parse, so this is how
        // callers detect that case.
        return time == UNDEFINED_TIME;
    }

    public static DateFormat getTimeFormat() {
        // Returns the calling thread's own DateFormat instance from the ThreadLocal.
        return TIME_FORMAT.get();
    }

    public static TimeZone getTimeZone() {
        return TIME_ZONE;
    }

    /**
     * A ParseException never escapes; bad text yields a Date at -1 ms, which isUndefinedTime
     * recognises.
     */
    public static Date parseTime(String rawTime) {
        try {
            return TIME_FORMAT.get().parse(rawTime);
        } catch (ParseException e) {
            return new Date(UNDEFINED_TIME);
        }
    }
}
