/*
 * Formats epoch-millisecond timestamps as strings in chosen zones and derives bar time windows
 * from script data. Formatters are kept per thread because DateFormat is not thread-safe.
 * getTimeInterval and getNextBarTime give the half-open [bar start, next bar start) window that
 * CorporateActionFunctions uses to match events to bars.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateTimeHelper {
    /**
     * Shared instance; getESTTimeZone hands out clones because TimeZone is mutable.
     */
    private static final TimeZone EST_TIME_ZONE = TimeZone.getTimeZone("America/New_York");

    /**
     * These formatters use the JVM default zone, except the short time formatter, whose zone
     * getTimeFormatter resets on each call.
     */
    private final static ThreadLocal<DateFormat> SIMPLE_DATE_FORMAT = new ThreadLocal<DateFormat>() {
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    private final static ThreadLocal<DateFormat> SIMPLE_TIME_FORMAT = new ThreadLocal<DateFormat>() {
        protected DateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };

    private final static ThreadLocal<DateFormat> TIME_FORMAT_SHORT = new ThreadLocal<DateFormat>() {
        protected DateFormat initialValue() {
            return DateFormat.getTimeInstance(DateFormat.SHORT);
        }
    };

    private DateTimeHelper() {
    }

    public static TimeZone getESTTimeZone() {
        return (TimeZone)EST_TIME_ZONE.clone();
    }

    private static DateFormat getSimpleDateFormat() {
        return SIMPLE_DATE_FORMAT.get();
    }

    private static DateFormat getSimpleTimeFormat() {
        return SIMPLE_TIME_FORMAT.get();
    }

    private static DateFormat getTimeFormatShort() {
        return  TIME_FORMAT_SHORT.get();
    }

    public static String formatSimpleDateTime(long date) {
        return ChartDataUtils.formatSimpleDateTime(date);
    }

    public static String formatSimpleDateTime(int date_in_secs) {
        // The long multiplier keeps seconds near the int limit from overflowing.
        return formatSimpleDateTime(date_in_secs * 1000L);
    }

    /**
     * Uses the full date-and-time pattern in the JVM default zone.
     */
    public static String formatSimpleDate(long date) {
        return getSimpleDateFormat().format(new Date(date));
    }

    public static String formatSimpleTime(long date) {
        return getSimpleTimeFormat().format(new Date(date));
    }

    public static String formatDateTimeString(long date, TimeZone time_zone, boolean day_only) {
        checkTimeZone(time_zone);
        // With day_only the date is formatted in ChartDataUtils.SERVER_TIMEZONE; time_zone is
        // still required to be non-null.
        return day_only ? formatDateString(date, ChartDataUtils.SERVER_TIMEZONE) : formatDateTimeString(date, time_zone);
    }

    public static String formatDateTimeString(long date, TimeZone time_zone) {
        checkTimeZone(time_zone);
        return ChartDataUtils.getDateTimeFormatter(time_zone).format(new Date(date));
    }

    public static String formatTimeString(long date, TimeZone time_zone) {
        checkTimeZone(time_zone);
        return getTimeFormatter(time_zone).format(new Date(date));
    }

    public static String formatDateString(long date, TimeZone time_zone) {
        return ChartDataUtils.getDateFormatter(time_zone).format(new Date(date));
    }

    public static Calendar createCalendar(TimeZone time_zone) {
	// A null zone falls back to the JVM default.
	return time_zone != null ? Calendar.getInstance(time_zone) : Calendar.getInstance();
    }

    public static String formatHourMinuteString(long time, TimeZone time_zone) {
	Calendar date = createCalendar(time_zone);
	date.setTimeInMillis(time);
	// Hour is unpadded while minutes are padded, e.g. 9:05 or 14:30.
	return date.get(Calendar.HOUR_OF_DAY) + ":" + formatToTwoDigits(date.get(Calendar.MINUTE));
    }

    private static String formatToTwoDigits(int formattable) {
	if (formattable < 0)
	    throw new IllegalArgumentException("No negative values allowed");
	return (formattable < 10 ? "0" : "") + formattable;
    }

    private static void checkTimeZone(TimeZone time_zone) {
        if (time_zone == null)
            throw new IllegalArgumentException("time_zone is null");
    }

    /**
     * Reconfigures this thread's shared formatter in place, so its zone is whatever the latest
     * call set.
     */
    private static DateFormat getTimeFormatter(TimeZone time_zone) {
        DateFormat timeFormatShort = getTimeFormatShort();
        timeFormatShort.setTimeZone(time_zone);
        return timeFormatShort;
    }

    /**
     * Null when there are no bars or index is at or past the end; negative indexes, the historical
     * bars, pass through to sdaa.
     */
    public static TimeInterval getTimeInterval(ScriptCoreApi coreApi, ScriptDataAccessApi sdaa, int index) {
        int size = sdaa.getDataAmount();
        if (size == 0 || index >= size)
            return null;

        long curTime = sdaa.getTime(index);
        long nextTime = getNextBarTime(coreApi, sdaa, index);
        return new TimeInterval(curTime, nextTime);
    }

    public static long getNextBarTime(ScriptCoreApi coreApi, ScriptDataAccessApi sdaa, int index) {
        // The last bar has no successor, so its end is its time plus the aggregation period value;
        // e.g. last bar at T with period P ends at T + P.
        if (index == sdaa.getDataAmount() - 1)
            return sdaa.getTime(index) + coreApi.getAggregationPeriod().getValue();
        else
            return sdaa.getTime(index + 1);
    }

    /**
     * cur_time is the bar's start and next_time the next bar's start; callers treat the window as
     * half-open.
     */
    public static class TimeInterval {
        public final long cur_time;
        public final long next_time;

        private TimeInterval(long cur_time, long next_time) {
            this.cur_time = cur_time;
            this.next_time = next_time;
        }

        public String toString() {
            return "TimeInterval{cur_time=" + new Date(cur_time) + ", next_time=" + new Date(next_time) + "}";
        }
    }

}
