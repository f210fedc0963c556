package com.fenvetro.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.NonNls;

/**
 * Formats times with a pattern in a time zone. Unlike {@link SimpleDateFormat} it may be used by
 * several threads at once.
 */
public class DateFormatter {

    private final ThreadLocal<SimpleDateFormat> format;

    /**
     * @param pattern a {@link SimpleDateFormat} pattern
     */
    public DateFormatter(@NonNls String pattern, TimeZone timeZone) {
        format = ThreadLocal.withInitial(() -> {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setTimeZone(timeZone);
            return f;
        });
    }

    /**
     * @param time milliseconds since the epoch
     */
    public String format(long time) {
        return format.get().format(new Date(time));
    }
}
