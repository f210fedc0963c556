// Stand-in for com.miginfocom.util.dates.ImmutableDateRange of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.dates;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A date range that cannot change after it is made.
 */
public class ImmutableDateRange extends AbstractDateRange {
    private static final long serialVersionUID = 1L;

    /**
     * With open the end is exclusive, so the range stops one millisecond before it. A null zone or
     * locale stands for the default one.
     */
    public ImmutableDateRange(long startMillis, long endMillis, boolean open, TimeZone timeZone, Locale locale) {
        super(startMillis, endMillis, open, timeZone, locale);
    }

    /**
     * The range of the single millisecond millis.
     */
    public ImmutableDateRange(long millis, TimeZone timeZone, Locale locale) {
        super(millis, millis, false, timeZone, locale);
    }

    public ImmutableDateRange(DateRangeI range) {
        super(range);
    }
}
