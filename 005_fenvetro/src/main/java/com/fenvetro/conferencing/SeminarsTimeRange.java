package com.fenvetro.conferencing;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * One calendar month, the span that archived seminars are grouped by. Ranges sort by time.
 */
public class SeminarsTimeRange implements Serializable, Comparable<SeminarsTimeRange> {
    private static final long serialVersionUID = 1L;

    private final int year;
    /**
     * The month as {@link Calendar#MONTH} counts it, from 0 for January.
     */
    private final int month;

    public SeminarsTimeRange(int year, int month) {
        this.year = year;
        this.month = month;
    }

    /**
     * Returns the month that holds the time in the zone.
     */
    public static SeminarsTimeRange getTimeRangeForTime(long time, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(time);
        return new SeminarsTimeRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }

    public int getYear() {
        return year;
    }

    /**
     * Returns the month as {@link Calendar#MONTH} counts it, from 0 for January.
     */
    public int getMonth() {
        return month;
    }

    /**
     * Returns the first instant of the month in the zone.
     */
    public long getStartTime(TimeZone timeZone) {
        return monthStart(timeZone, 0);
    }

    /**
     * Returns the first instant of the next month in the zone, which the range does not hold.
     */
    public long getEndTime(TimeZone timeZone) {
        return monthStart(timeZone, 1);
    }

    private long monthStart(TimeZone timeZone, int monthsLater) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.clear();
        calendar.set(year, month, 1);
        calendar.add(Calendar.MONTH, monthsLater);
        return calendar.getTimeInMillis();
    }

    @Override
    public int compareTo(SeminarsTimeRange o) {
        return year != o.year ? Integer.compare(year, o.year) : Integer.compare(month, o.month);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SeminarsTimeRange))
            return false;
        SeminarsTimeRange that = (SeminarsTimeRange) o;
        return year == that.year && month == that.month;
    }

    @Override
    public int hashCode() {
        return year * 12 + month;
    }

    @Override
    public String toString() {
        return String.format("%04d-%02d", year, month + 1);
    }
}
