package com.fenvetro.qd.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Writes and reads dates with time in the form {@code yyyyMMdd-HHmmss} of a time zone. It may be
 * used by many threads at once.
 */
public class TimeFormat {
    /**
     * The format of the default time zone.
     */
    public static final TimeFormat DEFAULT = new TimeFormat(ZoneId.systemDefault());

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private static final DateTimeFormatter ZONE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmssZ");

    private final ZoneId zone;
    private final boolean withTimeZone;

    private TimeFormat(ZoneId zone) {
        this(zone, false);
    }

    private TimeFormat(ZoneId zone, boolean withTimeZone) {
        this.zone = zone;
        this.withTimeZone = withTimeZone;
    }

    /**
     * Returns the format of the same zone that also writes the zone's offset, as in
     * {@code 20150120-123000-0600}.
     */
    public TimeFormat withTimeZone() {
        return new TimeFormat(zone, true);
    }

    /**
     * Writes the time, in milliseconds since the epoch.
     */
    public String format(long time) {
        return (withTimeZone ? ZONE_FORMATTER : FORMATTER).format(Instant.ofEpochMilli(time).atZone(zone));
    }

    public String formatDateTime(Date date) {
        return FORMATTER.format(LocalDateTime.ofInstant(date.toInstant(), zone));
    }

    /**
     * @throws IllegalArgumentException when the text is not of the form
     */
    public Date parseDateTime(String text) {
        try {
            return Date.from(LocalDateTime.parse(text.trim(), FORMATTER).atZone(zone).toInstant());
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Not a date with time: " + text, e);
        }
    }
}
