package com.fenvetro.tos.data.chat.supporthours;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Intervals defined in one zone. Week-relative times are mapped to another zone against a concrete
 * week.
 */
@Immutable
public class ZonedIntervals {
    private final List<Interval> intervals;
    private final ZoneId timeZone;

    public ZonedIntervals(Collection<Interval> intervals, ZoneId timeZone) {
        // Copied so later changes to the caller's collection do not affect this instance.
        this.intervals = new ArrayList<>(intervals);
        this.timeZone = timeZone;
    }

    public List<Interval> getIntervals() {
        // Read-only view of the internal copy.
        return Collections.unmodifiableList(intervals);
    }

    public ZoneId getTimeZone() {
        return timeZone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final ZonedIntervals that = (ZonedIntervals) o;
        // Interval order matters for equality.
        return intervals.equals(that.intervals) && timeZone.equals(that.timeZone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(intervals, timeZone);
    }

    /**
     * Converts Intervals to another Zone.
     *
     * @param newZone a target time zone.
     * @param current an instant in which current schedule is active.
     * @return a new instance of Zoned Intervals with converted intervals.
     */
    public ZonedIntervals convertToZone(ZoneId newZone, Instant current) {
        // LocalDateTime for the current moment will be used to calculate a week start so
        // we can mask current Weekly Day Times to an actual week when they will occur.
        if (intervals.isEmpty()) {
            // With no intervals there is no week to anchor to; only the zone changes.
            return new ZonedIntervals(Collections.emptyList(), newZone);
        }

        // Anchoring to the real week applies that week's DST offsets, so instants in different
        // weeks can give different results.
        LocalDateTime currentDateTime = current.atZone(timeZone).toLocalDateTime();

        LocalDateTime weekStart = WeeklyDayTime.getWeekStart(currentDateTime);
        List<Interval> newIntervals = new ArrayList<>();

        for (Interval interval : intervals) {
            final WeeklyDayTime newFrom = convertDayTimeToZone(interval.getFromDayTime(), weekStart, timeZone, newZone);
            // The closing Sunday 00:00 belongs to the next week; without the advance it would
            // convert as the start of this week. weekStart stays advanced for every interval after
            // this one.
            if (interval.isTillEndOfWeek()) {
                // Since end is a start, let's advance the start.
                weekStart = weekStart.plusWeeks(1);
            }
            final WeeklyDayTime newTo = convertDayTimeToZone(interval.getToDayTime(), weekStart, timeZone, newZone);
            // A converted end may fall on another day, e.g. Monday 01:00 at UTC+3 becomes Sunday
            // 22:00 in UTC.
            newIntervals.add(new Interval(newFrom, newTo));
        }

        return new ZonedIntervals(newIntervals, newZone);
    }

    private static WeeklyDayTime convertDayTimeToZone(WeeklyDayTime dayTime, LocalDateTime weekStart,
                                                      ZoneId fromZone, ZoneId toZone) {
        final LocalDateTime localDateTime = dayTime.toLocalDateTime(weekStart);
        // As ZonedDateTime.of does, local times in a DST gap shift forward and overlaps take the
        // earlier offset.
        final ZonedDateTime zonedDateTime = ZonedDateTime.of(localDateTime, fromZone).withZoneSameInstant(toZone);

        return WeeklyDayTime.fromLocalDateTime(zonedDateTime.toLocalDateTime());
    }
}
