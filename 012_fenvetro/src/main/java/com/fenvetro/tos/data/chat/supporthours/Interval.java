/*
 * Models a weekly window between two WeeklyDayTime points and answers whether a point falls inside
 * it. It handles windows that wrap past the week boundary, cover the whole week, or end at Sunday
 * 00:00. Instances are built directly or parsed from a comma-separated string, and equality and
 * hashing use both endpoints.
 */
package com.fenvetro.tos.data.chat.supporthours;

import com.fenvetro.tos.reccurence.DayOfWeek;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.jcip.annotations.Immutable;

import org.apache.commons.lang3.StringUtils;

/**
 * An interval between two Weekly Day Times.
 */
@Immutable
public class Interval {
    /**
     * Text format read by parseIntervals: intervals are split by comma, start and end by dash, and
     * day and time by underscore.
     */
    public static final String INTERVALS_SEPARATOR = ",";
    public static final String DAYS_SEPARATOR = "-";
    public static final String DAY_HOUR_SEPARATOR = "_";

    private final WeeklyDayTime fromDayTime;
    private final WeeklyDayTime toDayTime;

    public Interval(WeeklyDayTime fromDayTime, WeeklyDayTime toDayTime) {
        this.fromDayTime = fromDayTime;
        this.toDayTime = toDayTime;
    }

    public Interval(DayOfWeek fromDay, LocalTime fromTime, DayOfWeek toDay, LocalTime toTime) {
        this(WeeklyDayTime.of(fromDay, fromTime), WeeklyDayTime.of(toDay, toTime));
    }

    public WeeklyDayTime getFromDayTime() {
        return fromDayTime;
    }

    public WeeklyDayTime getToDayTime() {
        return toDayTime;
    }

    public DayOfWeek getFromDay() {
        return fromDayTime.getDayOfWeek();
    }

    public LocalTime getFromTime() {
        return fromDayTime.getLocalTime();
    }

    public DayOfWeek getToDay() {
        return toDayTime.getDayOfWeek();
    }

    public LocalTime getToTime() {
        return toDayTime.getLocalTime();
    }

    /**
     * Check wether an interval goes to the end of a week.
     * The special case of this week is that the end date is equal to the beginning of the week.
     */
    public boolean isTillEndOfWeek() {
        return toDayTime.getDayOfWeek() == DayOfWeek.SUNDAY && LocalTime.MIN.equals(toDayTime.getLocalTime());
    }

    /**
     * Equal endpoints mean the whole week rather than an empty window, so contains accepts every
     * point.
     */
    public boolean isFullWeek() {
        return fromDayTime.equals(toDayTime);
    }

    /**
     * Compares only the times of day, ignoring the days.
     */
    public boolean sameTime(Interval other) {
        return getFromTime().equals(other.getFromTime()) && getToTime().equals(other.getToTime());
    }

    /**
     * The start is inclusive and the end exclusive, e.g. a same-day window from 09:00 to 17:00
     * contains 09:00 but not 17:00.
     */
    public boolean contains(WeeklyDayTime dayTime) {
        if (isFullWeek()) {
            return true;
        }
        // A start ordered after the end means a point matches if it is at or after the start, or
        // before the end.
        if (fromDayTime.compareTo(toDayTime) > 0) {
            // The interval wraps the week boundary.
            return fromDayTime.compareTo(dayTime) <= 0 || dayTime.compareTo(toDayTime) < 0;
        }
        return fromDayTime.compareTo(dayTime) <= 0 && isBeforeToDayTime(dayTime);
    }

    /**
     * Check wether given time is before the start of this interval
     */
    public boolean isBeforeFromDayTime(WeeklyDayTime dayTime) {
        return dayTime.compareTo(fromDayTime) < 0;
    }

    /**
     * Check wether given time is before the end of this interval
     */
    public boolean isBeforeToDayTime(WeeklyDayTime dayTime) {
        // An end of Sunday 00:00 counts as the end of the week, so every point passes this check.
        return dayTime.compareTo(toDayTime) < 0 || isTillEndOfWeek();
    }

    public static List<Interval> parseIntervals(String s) {
        // Null, empty or whitespace-only input gives an empty list.
        if (StringUtils.isBlank(s)) {
            return Collections.emptyList();
        }

        final List<Interval> intervals = new ArrayList<>();
        final String[] rawIntervals = s.split(INTERVALS_SEPARATOR);

        for (String rawInterval : rawIntervals) {
            // Each part needs both halves, and each half needs a day and a time, or indexing
            // throws ArrayIndexOutOfBoundsException; LocalTime.parse throws DateTimeParseException
            // on a malformed time such as 9:00.
            final String[] rawPair = rawInterval.split(DAYS_SEPARATOR);
            final String[] fromPair = rawPair[0].split(DAY_HOUR_SEPARATOR);
            final String[] toPair = rawPair[1].split(DAY_HOUR_SEPARATOR);

            final DayOfWeek fromDay = DayOfWeek.parseDayId(fromPair[0]);
            final LocalTime fromTime = LocalTime.parse(fromPair[1]);

            final DayOfWeek toDay = DayOfWeek.parseDayId(toPair[0]);
            final LocalTime toTime = LocalTime.parse(toPair[1]);

            intervals.add(new Interval(fromDay, fromTime, toDay, toTime));
        }

        // The returned list is read-only.
        return Collections.unmodifiableList(intervals);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final Interval interval = (Interval) o;
        return fromDayTime.equals(interval.fromDayTime) && toDayTime.equals(interval.toDayTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fromDayTime, toDayTime);
    }

    @Override
    public String toString() {
        return "Interval{" +
                "from=" + fromDayTime +
                ", to=" + toDayTime +
                '}';
    }
}
