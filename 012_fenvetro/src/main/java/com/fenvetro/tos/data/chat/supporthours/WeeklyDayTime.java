package com.fenvetro.tos.data.chat.supporthours;

import com.fenvetro.tos.reccurence.DayOfWeek;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * A combination of weekday and local time without specific date.
 */
@Immutable
public class WeeklyDayTime implements Comparable<WeeklyDayTime> {
    private final DayOfWeek dayOfWeek;
    private final LocalTime localTime;

    /**
     * Instances come from the of factories or fromLocalDateTime; subclasses may call this
     * directly.
     */
    protected WeeklyDayTime(DayOfWeek dayOfWeek, LocalTime localTime) {
        this.dayOfWeek = dayOfWeek;
        this.localTime = localTime;
    }

    public static WeeklyDayTime of(DayOfWeek dayOfWeek, LocalTime localTime) {
        return new WeeklyDayTime(dayOfWeek, localTime);
    }

    public static WeeklyDayTime of(DayOfWeek dayOfWeek, int hour, int minute) {
        // LocalTime.of throws DateTimeException for an hour outside 0-23 or a minute outside 0-59.
        return new WeeklyDayTime(dayOfWeek, LocalTime.of(hour, minute));
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    public LocalTime getLocalTime() {
        return localTime;
    }

    /**
     * Creates a {@link LocalDateTime} for this Day of Week and Time based on a given {@code weekStart}.
     * This is a part of algorithm which transforms this Weekly Day Time to the current week.
     */
    public LocalDateTime toLocalDateTime(LocalDateTime weekStart) {
        // The day offset is the enum ordinal, so ordinal 0 must be the day getWeekStart lands on.
        // E.g. ordinal 2 at 09:30 gives weekStart plus 2 days and 9h30m.
        final Duration timeDuration = Duration.between(LocalTime.MIN, localTime);
        return weekStart.plusDays(dayOfWeek.ordinal()).plus(timeDuration);
    }

    /**
     * Get a {@link WeeklyDayTime} from a given LocalDateTime.
     */
    public static WeeklyDayTime fromLocalDateTime(LocalDateTime dateTime) {
        final DayOfWeek dayOfWeek = DayOfWeek.valueOf(dateTime.getDayOfWeek());
        return new WeeklyDayTime(dayOfWeek, dateTime.toLocalTime());
    }

    /**
     * Get a start of a week for a given LocalDateTime.
     * Basically get a LocalDateTime for a most recent Sunday 00:00.
     */
    public static LocalDateTime getWeekStart(LocalDateTime dateTime) {
        // A bit hackish but it gives results that we expect.
        // In our case "day of week" is a integer from MONDAY=1 to SUNDAY=7 hence "% 7".
        final int daysFromStart = dateTime.getDayOfWeek().getValue() % 7;
        // E.g. Wednesday 14:20 has value 3, so going 3 days back from that midnight gives Sunday
        // 00:00. A Sunday gives 0 and stays on its own midnight.
        return dateTime.truncatedTo(ChronoUnit.DAYS).minusDays(daysFromStart);
    }

    @Override
    public int compareTo(@NotNull WeeklyDayTime o) {
        // Orders by DayOfWeek declaration order first, then by time; consistent with equals.
        final int compare = dayOfWeek.compareTo(o.dayOfWeek);
        if (compare != 0) {
            return compare;
        }
        return localTime.compareTo(o.localTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final WeeklyDayTime that = (WeeklyDayTime) o;
        return dayOfWeek == that.dayOfWeek && localTime.equals(that.localTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dayOfWeek, localTime);
    }

    @Override
    public String toString() {
        return "{" + dayOfWeek + ", " + localTime + '}';
    }
}
