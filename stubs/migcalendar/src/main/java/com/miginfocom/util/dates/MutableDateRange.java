// Stand-in for com.miginfocom.util.dates.MutableDateRange of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.dates;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A date range that can be moved, rounded and resized. Range types name calendar units: 42 month,
 * 43 week, 44 day, 45 hour and so on (see RangeTypes).
 */
public abstract class MutableDateRange extends AbstractDateRange {
    private static final long serialVersionUID = 1L;

    MutableDateRange(long start, long end, boolean open, TimeZone timeZone, Locale locale) {
        super(start, end, open, timeZone, locale);
    }

    MutableDateRange(DateRangeI range) {
        super(range);
    }

    /**
     * Widens the range to whole units of the range type: the start goes back to the start of its
     * unit and the end on to the last millisecond of its unit. For the day type 15:30 to 16:00
     * becomes 00:00:00.000 to 23:59:59.999.
     *
     * @return this range
     */
    public MutableDateRange roundExpand(int rangeType) {
        start = RangeTypes.floor(start, rangeType, timeZone, locale);
        end = RangeTypes.nextStart(end, rangeType, timeZone, locale) - 1;
        return this;
    }

    /**
     * Moves the range by amount of the Calendar field, on the wall clock of its zone. The end is
     * moved as the first millisecond after it, so a range of whole months stays one: January 1–31
     * plus one month is February 1–28 (or 29), and February plus one month is March 1–31.
     *
     * @param onlyStart only the start moves
     * @param onlyEnd only the end moves
     */
    public void add(int calendarField, int amount, boolean onlyStart, boolean onlyEnd) {
        long newStart = RangeTypes.add(start, calendarField, amount, timeZone, locale);
        long newEnd = RangeTypes.add(end + 1, calendarField, amount, timeZone, locale) - 1;
        if (!onlyEnd)
            start = newStart;
        if (!onlyStart)
            end = newEnd;
    }

    /**
     * Makes the range size units of the range type long, counted on the wall clock from its start.
     * The change in length is shared between the two ends: the end takes endWeight thousandths of
     * it and the start the rest, so 1000 keeps the start and 0 keeps the end.
     */
    public void setSize(int rangeType, int size, int endWeight) {
        long newLength = RangeTypes.add(start, RangeTypes.calendarField(rangeType), size, timeZone, locale) - start;
        long change = newLength - (end + 1 - start);
        long endChange = change * endWeight / 1000;
        end += endChange;
        start -= change - endChange;
    }
}
