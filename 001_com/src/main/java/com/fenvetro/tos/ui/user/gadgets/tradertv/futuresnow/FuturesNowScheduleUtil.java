/*
 * Static helpers for the schedule, all working in the server time zone: they read the current
 * server time, place a frame's time-of-day offset on a given date, and format dates and frames for
 * log messages. Time-of-day values are milliseconds after midnight.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv.futuresnow;

import com.fenvetro.tos.data.futuresnow.FuturesNowTimeFrame;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.util.TosTimeUtil;
import com.fenvetro.util.Timing;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;

public class FuturesNowScheduleUtil {
    public static final TimeZone TIMEZONE_SERVER = Timing.EST.getTimeZone();
    @NonNls
    public static final String TIMEZONE_GMT = "GMT";

    /**
     * Both patterns are looked up by key through the localizer, with HH:mm:ss and yyyy.MM.dd
     * passed alongside the keys.
     */
    private static final String FORMAT_FULL_TIME_24H = LocalizerHook.getString_u("userbase.util.TosTimeUtil.FormatFullTime24h", "HH:mm:ss");
    private static final String FORMAT_FULL_DATE = LocalizerHook.getString_u("userbase.util.TosTimeUtil.FormatFullDate", "yyyy.MM.dd");
    private static final String FORMAT_FULL_DATE_TIME = FORMAT_FULL_DATE + ' ' + FORMAT_FULL_TIME_24H;

    /**
     * Shared formatter for full date and time, set to the server zone in the static block.
     */
    private static final SimpleDateFormat DATE_FORMAT;

    static {
        DATE_FORMAT = new SimpleDateFormat(FORMAT_FULL_DATE_TIME);
        DATE_FORMAT.setTimeZone(TIMEZONE_SERVER);
    }

    private FuturesNowScheduleUtil() {
    }

    public static Date getCurrentServerDate(ContextDescriptor cd) {
        return new Date(ServerTime.getServerTime(cd));
    }

    /**
     * Prefixed with a space and wrapped in parentheses so it can be appended directly to a
     * formatted date.
     */
    static String getServerTimezoneName() {
        return " (" + TIMEZONE_SERVER.getDisplayName() + ")";
    }

    /**
     * Writes each frame as [weekday id: start-end], with the times formatted by formatTime, all
     * inside one pair of parentheses.
     */
    static String timeFramesToString(FuturesNowTimeFrame[] timeFrames) {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        for (FuturesNowTimeFrame tf : timeFrames) {
            sb.append('[');
            sb.append(tf.getDayOfWeek().getId());
            sb.append(": ");
            sb.append(formatTime(tf.getStartTime()));
            sb.append('-');
            sb.append(formatTime(tf.getEndTime()));
            sb.append(']');
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Splits the offset into milliseconds, seconds, minutes and hours and sets each on a
     * server-zone calendar that holds the given date's day. For example, 34,200,000 gives 0 ms, 0
     * s, 30 min and hour 9, that is 09:30:00.000 on that date.
     */
    public static Date applyTimeFrameTimeToDate(Date date, long duration) throws InvalidTimeException {
        if (duration > TimeUnit.DAYS.toMillis(1))
            throw new IllegalArgumentException("Duration must be less than a day");
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TIMEZONE_SERVER);
        cal.setTime(date);
        int msec = (int) (duration % 1000);

        cal.set(Calendar.MILLISECOND, msec);

        duration /= 1000;
        int sec = (int) (duration % 60);

        cal.set(Calendar.SECOND, sec);

        duration /= 60;
        int min = (int) (duration % 60);

        cal.set(Calendar.MINUTE, min);

        duration /= 60;
        cal.set(Calendar.HOUR_OF_DAY, (int) duration);
        // If the calendar does not report the hour that was set, the time could not be placed as
        // given on that date, and InvalidTimeException is thrown.
        if (cal.get(Calendar.HOUR_OF_DAY) != duration) {
            throw new InvalidTimeException();
        }
        return cal.getTime();
    }

    static String formatServerDate(Date date) {
        return DATE_FORMAT.format(date) + getServerTimezoneName();
    }

    /**
     * Places the offset on the start of the epoch's day in the server zone and formats only the
     * time; the checked exception is rethrown unchecked.
     */
    private static String formatTime(long time) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(FORMAT_FULL_TIME_24H);
        dateFormatter.setTimeZone(TIMEZONE_SERVER);
        try {
            return dateFormatter.format(applyTimeFrameTimeToDate(TosTimeUtil.getStartOfTheDay(new Date(0), TIMEZONE_SERVER), time));
        } catch (InvalidTimeException e) {
            throw new RuntimeException("Unexpected exception", e);
        }
    }

    /**
     * Thrown by applyTimeFrameTimeToDate when a time cannot be placed on the requested date.
     */
    public static class InvalidTimeException extends Exception {

        public InvalidTimeException() {
        }
    }
}
