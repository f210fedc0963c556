// Stand-in for com.miginfocom.util.dates.DateRangeI of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.dates;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A span of time from a start to an end, both inclusive, read in a time zone and locale.
 */
public interface DateRangeI {

    long getStartMillis();

    /**
     * The last millisecond that belongs to the range.
     */
    long getEndMillis();

    /**
     * A new Calendar at the start, in the range's zone and locale.
     */
    Calendar getStart();

    /**
     * A new Calendar at the end, in the range's zone and locale.
     */
    Calendar getEnd();

    Date getStartTime();

    Date getEndTime();

    TimeZone getTimeZone();

    Locale getLocale();

    /**
     * True when the two ranges share at least one millisecond.
     */
    boolean isOverlapping(DateRangeI range);

    /**
     * True when millis lies in the range; with open the end itself is left out.
     */
    boolean isContaining(long millis, boolean open);
}
