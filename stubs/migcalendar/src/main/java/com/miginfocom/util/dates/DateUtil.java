// Stand-in for com.miginfocom.util.dates.DateUtil of MiG Calendar, the outside calendar component
// library that no registry serves.
package com.miginfocom.util.dates;

import com.miginfocom.calendar.activity.recurrence.Recurrence;

import java.util.Calendar;
import java.util.List;

/**
 * Date helpers.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * The start of the last occurrence of the recurrence inside the range that starts no later
     * than maxEndDateCal (no bound when null), or null when there is none.
     */
    public static Long getLastRecurrenceMillis(Recurrence recurrence, DateRangeI range, Calendar maxEndDateCal) {
        DateRangeI within = range;
        if (maxEndDateCal != null && maxEndDateCal.getTimeInMillis() < range.getEndMillis()) {
            if (maxEndDateCal.getTimeInMillis() < range.getStartMillis())
                return null;
            within = new ImmutableDateRange(range.getStartMillis(), maxEndDateCal.getTimeInMillis(), false,
                    range.getTimeZone(), range.getLocale());
        }
        List<DateRangeI> ranges = recurrence.getDateRanges(within, within, true);
        Long last = null;
        for (DateRangeI r : ranges) {
            if (within.isContaining(r.getStartMillis(), false) && (last == null || r.getStartMillis() > last))
                last = r.getStartMillis();
        }
        return last;
    }
}
