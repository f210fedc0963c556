// Stand-in for MiG Calendar (com.miginfocom.util.dates), the outside calendar component library
// that no registry serves. Helper of the stand-in, not a type of the library's API.
package com.miginfocom.util.dates;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The range types the calendar counts in: each names a calendar unit, from the year (41) down to
 * the millisecond (48). Rounding follows the zone and the locale (the locale gives the first day
 * of the week).
 */
final class RangeTypes {
    static final int YEAR = 41;
    static final int MONTH = 42;
    static final int WEEK = 43;
    static final int DAY = 44;
    static final int HOUR = 45;
    static final int MINUTE = 46;
    static final int SECOND = 47;
    static final int MILLISECOND = 48;

    private RangeTypes() {
    }

    /**
     * The Calendar field that steps one unit of the range type.
     */
    static int calendarField(int rangeType) {
        switch (rangeType) {
            case YEAR: return Calendar.YEAR;
            case MONTH: return Calendar.MONTH;
            case WEEK: return Calendar.WEEK_OF_YEAR;
            case DAY: return Calendar.DAY_OF_YEAR;
            case HOUR: return Calendar.HOUR_OF_DAY;
            case MINUTE: return Calendar.MINUTE;
            case SECOND: return Calendar.SECOND;
            case MILLISECOND: return Calendar.MILLISECOND;
            default: throw new IllegalArgumentException("Unknown range type: " + rangeType);
        }
    }

    /**
     * The first millisecond of the unit that holds millis.
     */
    static long floor(long millis, int rangeType, TimeZone timeZone, Locale locale) {
        Calendar cal = Calendar.getInstance(timeZone, locale);
        cal.setTimeInMillis(millis);
        switch (rangeType) {
            case YEAR:
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                // fall through
            case MONTH:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // fall through
            case DAY:
                cal.set(Calendar.HOUR_OF_DAY, 0);
                // fall through
            case HOUR:
                cal.set(Calendar.MINUTE, 0);
                // fall through
            case MINUTE:
                cal.set(Calendar.SECOND, 0);
                // fall through
            case SECOND:
                cal.set(Calendar.MILLISECOND, 0);
                // fall through
            case MILLISECOND:
                return cal.getTimeInMillis();
            case WEEK:
                int back = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
                cal.add(Calendar.DAY_OF_MONTH, -back);
                return floor(cal.getTimeInMillis(), DAY, timeZone, locale);
            default:
                throw new IllegalArgumentException("Unknown range type: " + rangeType);
        }
    }

    /**
     * Adds amount of the Calendar field to millis, on the wall clock of the zone.
     */
    static long add(long millis, int calendarField, int amount, TimeZone timeZone, Locale locale) {
        Calendar cal = Calendar.getInstance(timeZone, locale);
        cal.setTimeInMillis(millis);
        cal.add(calendarField, amount);
        return cal.getTimeInMillis();
    }

    /**
     * The first millisecond of the unit after the one that holds millis.
     */
    static long nextStart(long millis, int rangeType, TimeZone timeZone, Locale locale) {
        return add(floor(millis, rangeType, timeZone, locale), calendarField(rangeType), 1, timeZone, locale);
    }
}
