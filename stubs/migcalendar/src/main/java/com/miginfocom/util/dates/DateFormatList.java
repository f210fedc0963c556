// Stand-in for com.miginfocom.util.dates.DateFormatList of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.dates;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats from the longest to the shortest, written as SimpleDateFormat patterns separated by
 * '|' (for example "EEE, MMM d|EEE|1E"). A header shows the first formatted text that fits. A
 * pattern that starts with a number keeps only that many characters of its text, so "1E" gives the
 * first letter of the day name.
 */
public class DateFormatList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String[] patterns;
    private final Locale locale;

    public DateFormatList(String patterns) {
        this(patterns, null);
    }

    /**
     * @param locale the locale of the names, or null for the locale each format call is given
     */
    public DateFormatList(String patterns, Locale locale) {
        this.patterns = patterns.isEmpty() ? new String[0] : patterns.split("\\|");
        this.locale = locale;
    }

    /**
     * The time formatted with every pattern, in list order. A null locale or zone stands for the
     * default one.
     */
    public String[] format(Locale locale, TimeZone timeZone, Date time) {
        Locale loc = this.locale != null ? this.locale : locale != null ? locale : Locale.getDefault();
        String[] texts = new String[patterns.length];
        for (int i = 0; i < patterns.length; i++) {
            String pattern = patterns[i];
            int digits = 0;
            while (digits < pattern.length() && Character.isDigit(pattern.charAt(digits)))
                digits++;
            SimpleDateFormat format = new SimpleDateFormat(pattern.substring(digits), loc);
            format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
            String text = format.format(time);
            if (digits > 0)
                text = text.substring(0, Math.min(text.length(), Integer.parseInt(pattern.substring(0, digits))));
            texts[i] = text;
        }
        return texts;
    }
}
