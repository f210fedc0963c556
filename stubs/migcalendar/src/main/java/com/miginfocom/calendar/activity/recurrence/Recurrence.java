// Stand-in for com.miginfocom.calendar.activity.recurrence.Recurrence of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.activity.recurrence;

import com.miginfocom.util.dates.DateRangeI;

import java.util.ArrayList;

/**
 * The rule by which an activity repeats.
 */
public interface Recurrence {

    /**
     * The occurrences of the activity whose first occurrence is base that fall inside within.
     *
     * @param range true for the occurrences' whole ranges (false: only their starts matter)
     */
    ArrayList<DateRangeI> getDateRanges(DateRangeI base, DateRangeI within, boolean range);
}
