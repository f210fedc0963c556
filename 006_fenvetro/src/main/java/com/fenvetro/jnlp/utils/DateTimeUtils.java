package com.fenvetro.jnlp.utils;

import java.text.DateFormat;
import java.util.Locale;

public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * US medium date with short time, e.g. "Jan 31, 2020, 3:07 PM". A new instance each call, since
     * DateFormat is not thread-safe.
     */
    public static DateFormat createUsMediumDateShortTimeFormat() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.US);
    }
}
