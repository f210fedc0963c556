// Stand-in for com.miginfocom.util.dates.DateRange of MiG Calendar, the outside calendar component
// library that no registry serves.
package com.miginfocom.util.dates;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The usual mutable date range.
 */
public class DateRange extends MutableDateRange {
    private static final long serialVersionUID = 1L;

    /**
     * With open the end is exclusive, so the range stops one millisecond before it. A null zone or
     * locale stands for the default one.
     */
    public DateRange(long startMillis, long endMillis, boolean open, TimeZone timeZone, Locale locale) {
        super(startMillis, endMillis, open, timeZone, locale);
    }

    public DateRange(Date start, Date end, boolean open, TimeZone timeZone, Locale locale) {
        this(start.getTime(), end.getTime(), open, timeZone, locale);
    }

    /**
     * The range of the single millisecond millis.
     */
    public DateRange(long millis, TimeZone timeZone, Locale locale) {
        super(millis, millis, false, timeZone, locale);
    }

    public DateRange(DateRangeI range) {
        super(range);
    }
}
