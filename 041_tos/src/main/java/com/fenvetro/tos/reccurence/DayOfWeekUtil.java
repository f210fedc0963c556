/*
 * Maps instants and Calendar day numbers to DayOfWeek constants by matching each constant's code,
 * and steps one day forward or back, wrapping between the first and last constants. The date-based
 * lookup reads the weekday in the given time zone, so one instant can give different days in
 * different zones.
 */
package com.fenvetro.tos.reccurence;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DayOfWeekUtil {

    private DayOfWeekUtil() {
    }

    public static DayOfWeek getDayOfWeek(Date date, TimeZone timeZone) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(timeZone);
        calendar.setTime(date);
        return getDayOfWeek(calendar);
    }

    public static DayOfWeek getDayOfWeek(Calendar calendar) {
        // Calendar.DAY_OF_WEEK runs from SUNDAY as 1 to SATURDAY as 7, so a constant is found only
        // if its code follows that numbering.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return getByDayNumber(day);
    }

    public static DayOfWeek getByDayNumber(int day) {
        for (DayOfWeek dof: DayOfWeek.values()) {
            if (dof.getCode() == day) {
                return dof;
            }
        }
        // Null when no constant's code equals day.
        return null;
    }

    public static DayOfWeek getNext(DayOfWeek dayOfWeek) {
        int day = dayOfWeek.getCode() + 1;
        if (day > DayOfWeek.LAST_DAY_OF_WEEK.getCode()) {
            return DayOfWeek.FIRST_DAY_OF_WEEK;
        }
        return getByDayNumber(day);
    }

    public static DayOfWeek getPrevious(DayOfWeek dayOfWeek) {
        int day = dayOfWeek.getCode() - 1;
        if (day < DayOfWeek.FIRST_DAY_OF_WEEK.getCode()) {
            return DayOfWeek.LAST_DAY_OF_WEEK;
        }
        return getByDayNumber(day);
    }
}
