package com.fenvetro.tos.util;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CommonDateFormatters {
    public static final String NA = "N/A";

    static final DateTimeFormatter DATE_FORMATTER =
        DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.US);
    static final DateTimeFormatter TIME_FORMATTER =
        DateTimeFormatter.ofPattern("HH:mm:ss").withLocale(Locale.US);
    static final DateTimeFormatter EXTENDED_DATE_TIME_FORMATTER =
        new DateTimeFormatterBuilder()
            .append(DATE_FORMATTER)
            .appendPattern(" HH:mm:ss.SSS")
            .toFormatter()
            .withLocale(Locale.US);


    /**
     * Formats date in US short style and time as HH:mm:ss and puts space between date and time.
     * Time zone is default.
     *
     * @deprecated use formatDateTime(long value, TimeZone timeZone)
     */
    @Deprecated
    public static String formatDateTime(long value) {
        return formatDateTime(value, TimeZone.getDefault());
    }

    public static ZonedDateTime zonedDateTime(long value, TimeZone timeZone) {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(value), timeZone.toZoneId());
    }

    /**
     * Formats date in US short style and time as HH:mm:ss and puts space between date and time.
     *
     * @param value    since epoch time in milliseconds
     * @param timeZone time zone
     */
    public static String formatDateTime(long value, TimeZone timeZone) {
        return value == 0 || value == Long.MAX_VALUE ? NA : formatDateTime(zonedDateTime(value, timeZone));
    }

    /**
     * Formats date in US short style and time as HH:mm:ss and puts space between date and time.
     *
     * @param value temporal time object (time zone goes with a temporal object)
     */
    public static String formatDateTime(TemporalAccessor value) {
        return value == null ? NA : DATE_FORMATTER.format(value) + " " + TIME_FORMATTER.format(value);
    }


    public static String formatTimeZoneGmtOffset(TimeZone timeZone) {
        char offsetSign = timeZone.getRawOffset() >= 0 ? '+' : '-';
        long absoluteOffset = Math.abs((long) timeZone.getRawOffset());
        int offsetHours = (int) TimeUnit.MILLISECONDS.toHours(absoluteOffset);
        int offsetMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(absoluteOffset % TimeUnit.HOURS.toMillis(1L));

        return "GMT" + offsetSign + offsetHours + ":" +
            (offsetMinutes == 0 ? "00" : offsetMinutes);
    }

    /**
     * Formats date in US short style and time as HH:mm:ss.SSS with space between
     *
     * @deprecated use formatDateTimeMsecs(long value, TimeZone timeZone)
     */
    @Deprecated
    public static String formatDateTimeMsecs(long value) {
        return formatDateTimeMsecs(value, TimeZone.getDefault());
    }

    /**
     * Formats date in US short style and time as HH:mm:ss.SSS with space between
     *
     * @param value since epoch time in milliseconds
     */
    public static String formatDateTimeMsecs(long value, TimeZone timeZone) {
        if (value == 0) {
            return NA;
        }
        return EXTENDED_DATE_TIME_FORMATTER.format(zonedDateTime(value, timeZone));
    }

    /**
     * Formats date in US short style and time as HH:mm:ss.SSS with space between
     *
     * @param value temporal time object (time zone goes with a temporal object)
     */
    public static String formatDateTimeMsecs(TemporalAccessor value) {
        if (value == null) {
            return NA;
        }
        return EXTENDED_DATE_TIME_FORMATTER.format(value);
    }

    /**
     * Formats date in US short style
     *
     * @param value since epoch time in milliseconds
     * @return N/A if value is 0, otherwise concrete date
     * @deprecated use formatDate(long value, TimeZone timeZone)
     */
    @Deprecated
    public static String formatDate(long value) {
        return value == 0 ? NA : formatDate(value, TimeZone.getDefault());
    }

    /**
     * Formats date in US short style
     *
     * @return N/A if date is null, otherwise concrete date
     * @deprecated use formatDate(long value, TimeZone timeZone)
     */
    @Deprecated
    public static String formatDate(Date value) {
        return value == null ? NA : formatDate(value.getTime());
    }

    public static String formatDate(long value, TimeZone timeZone) {
        if (value == 0) {
            return NA;
        }

        return DATE_FORMATTER.format(zonedDateTime(value, timeZone));
    }

    public static String formatDate(TemporalAccessor value) {
        if (value == null) {
            return NA;
        }
        return DATE_FORMATTER.format(value);
    }

    /**
     * Format time by mask HH:mm:ss
     *
     * @deprecated use formatTime(long value, TimeZone timeZone)
     */
    @Deprecated
    public static String formatTime(long value) {
        return formatTime(value, TimeZone.getDefault());
    }

    /**
     * Format time by mask HH:mm:ss
     *
     * @return N/A if {value} is null, otherwise concrete time
     * @deprecated use formatTime(long value, TimeZone timeZone)
     */
    @Deprecated
    public static String formatTime(Date value) {
        return value == null ? NA : formatTime(value.getTime());
    }


    public static String formatTime(long value, TimeZone timeZone) {
        return value == 0 ? NA : TIME_FORMATTER.format(zonedDateTime(value, timeZone));
    }

    public static String formatTime(TemporalAccessor value) {
        return value == null ? NA : TIME_FORMATTER.format(value);
    }
}
