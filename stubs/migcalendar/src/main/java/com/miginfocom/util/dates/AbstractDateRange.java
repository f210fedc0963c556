// Stand-in for MiG Calendar (com.miginfocom.util.dates), the outside calendar component library
// that no registry serves. Helper of the stand-in, not a type of the library's API.
package com.miginfocom.util.dates;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * The state and the readers that the mutable and the immutable date range share. A range is kept
 * closed: an open end given to a constructor is stored as the millisecond before it.
 */
abstract class AbstractDateRange implements DateRangeI, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    long start;
    long end;
    final TimeZone timeZone;
    final Locale locale;

    /**
     * A null zone or locale stands for the default one.
     */
    AbstractDateRange(long start, long end, boolean open, TimeZone timeZone, Locale locale) {
        this.start = start;
        this.end = open ? end - 1 : end;
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        this.locale = locale != null ? locale : Locale.getDefault();
    }

    AbstractDateRange(DateRangeI range) {
        this(range.getStartMillis(), range.getEndMillis(), false, range.getTimeZone(), range.getLocale());
    }

    @Override
    public long getStartMillis() {
        return start;
    }

    @Override
    public long getEndMillis() {
        return end;
    }

    @Override
    public Calendar getStart() {
        return calendarAt(start);
    }

    @Override
    public Calendar getEnd() {
        return calendarAt(end);
    }

    @Override
    public Date getStartTime() {
        return new Date(start);
    }

    @Override
    public Date getEndTime() {
        return new Date(end);
    }

    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public boolean isOverlapping(DateRangeI range) {
        return start <= range.getEndMillis() && range.getStartMillis() <= end;
    }

    @Override
    public boolean isContaining(long millis, boolean open) {
        return millis >= start && (open ? millis < end : millis <= end);
    }

    private Calendar calendarAt(long millis) {
        Calendar cal = Calendar.getInstance(timeZone, locale);
        cal.setTimeInMillis(millis);
        return cal;
    }

    /**
     * Ranges are equal when they cover the same milliseconds in the same zone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractDateRange)) return false;
        AbstractDateRange other = (AbstractDateRange) o;
        return start == other.start && end == other.end && timeZone.equals(other.timeZone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end, timeZone);
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z", locale);
        format.setTimeZone(timeZone);
        return format.format(new Date(start)) + " - " + format.format(new Date(end));
    }
}
