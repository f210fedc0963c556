/*
 * Moves an instant to the start (00:00:00.000) or the end (23:59:59.000) of its day, in a time
 * zone fixed at construction. Both public getters share one routine that pushes each time field to
 * the calendar's minimum or maximum.
 */
package com.fenvetro.tos.ui.user.util.legacy.updown.model;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stores the information and has logic about how to extract minimum or maximum possible time for a concrete day.
 */

public class DayLimitCalculator {

    private static final int[] FIELDS = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};

    private final TimeZone timeZone;

    public DayLimitCalculator(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public Date getDayMinimum(Date date) {
        return getDayLimit(date, true);
    }

    public Date getDayMaximum(Date date) {
        return getDayLimit(date, false);
    }

    private Date getDayLimit(Date date, boolean isMinimum) {
        // The calendar uses the stored zone, so day boundaries follow that zone rather than the
        // default one.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);

        for (int field : FIELDS)
            setCalendarFieldLimitValue(calendar, field, isMinimum);

        // This overrides the loop's millisecond step, so the maximum is 23:59:59.000 rather than
        // .999. The minimum is unchanged because its millisecond is already 0.
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    private static void setCalendarFieldLimitValue(Calendar calendar, int field, boolean isMinimum) {
        int value = isMinimum ? calendar.getMinimum(field) : calendar.getMaximum(field);
        calendar.set(field, value);
    }

}
