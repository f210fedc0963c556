/*
 * Finds the next or previous start and end times of sessions for a recurrence rule by combining a
 * TimePattern, which yields candidate times in the timing's time zone, with a filter on day, week
 * or month intervals counted from an optional start day. Instances come from the Builder, whose
 * defaults are: no weekday order, no start day, interval 1 and monthly type DAY_OF_WEEK. Without a
 * start day, the pattern's answer is used directly; with one, the search steps one minute past
 * each rejected candidate until isSuitableTime accepts it. Accepted times are shifted forward by
 * offsetInDays, and Long.MAX_VALUE signals that no session exists.
 */
package com.fenvetro.tos.reccurence;

import com.fenvetro.tos.util.TosTimeUtil;
import com.fenvetro.tos.util.timepattern.InvalidPatternException;
import com.fenvetro.tos.util.timepattern.TimePattern;
import com.fenvetro.util.Timing;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

/**
 * Represents the time pattern of a recurrence rule.
 */
public class RecurrenceRuleTimePattern {

    /**
     * Sentinels for builder fields that were never set; startDay is compared with UNDEFINED_DAY by
     * reference to choose the unfiltered path.
     */
    private static final DayOfWeekOrder UNDEFINED_WEEKDAY = null;
    private static final Timing.Day UNDEFINED_DAY = null;
    private static final int UNDEFINED_DAY_ID = -1;
    /**
     * An interval of 1 accepts every day, week or month from the start day on, so the interval
     * arithmetic is skipped.
     */
    private static final int LIFELONG_INTERVAL = 1;

    private final Timing timing;
    private final int offsetInDays;
    private final DayOfWeekOrder weekInMonth;
    private final Timing.Day startDay;
    private final EventFrequency frequency;
    private final int interval;
    private final TimePattern timePattern;
    private final TimeZone timeZone;
    private final MonthlyRecurrenceType monthlyRecurrenceType;

    private RecurrenceRuleTimePattern(Builder builder) throws InvalidPatternException {
        // The TimePattern constructor can throw InvalidPatternException, which build() passes to
        // the caller.
        this.timePattern = new TimePattern(builder.pattern, builder.countryId);
        this.frequency = builder.frequency;
        this.timing = builder.timing;
        this.offsetInDays = builder.offsetInDays;
        this.weekInMonth = builder.weekdayInMonth;
        // The start day is resolved through timing only when an id was set; otherwise it stays
        // null and disables interval filtering.
        this.startDay = builder.startDayId == UNDEFINED_DAY_ID ? UNDEFINED_DAY : builder.timing.getById(builder.startDayId);
        this.interval = builder.interval;
        // The timing's zone drives all pattern lookups and the calendar arithmetic below.
        this.timeZone = timing.getTimeZone();
        this.monthlyRecurrenceType = builder.monthlyRecurrenceType;
    }

    public static Builder createBuilder(String pattern, EventFrequency frequency, String countryId, Timing timing) {
        return new Builder(pattern, frequency, countryId, timing);
    }

    /**
     * Returns start time (millis) of next session having specified start time and satisfying this pattern.
     * Returns {@link Long#MAX_VALUE} if there is no such session.
     */
    public long nextStartTime(long afterTime) {
        // Fast path with no start day: the pattern alone decides, and the offset is applied only
        // to a real result.
        if (startDay == UNDEFINED_DAY) {
            long nextStartTime = timePattern.nextStartTime(afterTime, timeZone);
            return nextStartTime == Long.MAX_VALUE ? Long.MAX_VALUE : addOffsetInDays(nextStartTime);
        }

        // Intervals are counted from the day of the first pattern start at or after the start day,
        // not from the start day itself.
        Timing.Day firstStartTimeDay = getFirstStartTimeDay(timeZone);
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            long nextStartTime = timePattern.nextStartTime(afterTime, timeZone);
            if (afterTime == Long.MAX_VALUE || nextStartTime == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            if (isSuitableTime(nextStartTime, firstStartTimeDay)) {
                return addOffsetInDays(nextStartTime);
            }
            // Searching from one minute after the rejected candidate keeps the pattern from
            // returning the same time again, e.g. a rejected 09:00 leads to a search from 09:01.
            afterTime = nextStartTime + 60_000L;
            // Adding a minute near Long.MAX_VALUE wraps to a negative value, which is treated as
            // no further session.
            if (afterTime < 0) {
                return Long.MAX_VALUE;
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * Returns start time (millis) of next session with offset. For details see {@link #nextStartTime(long)}.
     */
    public long nextStartTimeWithOffset(long afterTime) {
        // The query is moved back by the offset before searching, so the forward shift applied to
        // the result lands after the given time, e.g. with offset 2 a query on Wednesday searches
        // after Monday.
        return nextStartTime(subtractOffsetInDays(afterTime));
    }

    /**
     * Returns end time (millis) of next session having specified end time and satisfying this pattern.
     * Returns {@link Long#MAX_VALUE} if there is no such session.
     */
    public long nextEndTime(long time) {
        if (startDay == UNDEFINED_DAY) {
            long nextEndTime = timePattern.nextEndTime(time, timeZone);
            return nextEndTime == Long.MAX_VALUE ? Long.MAX_VALUE : addOffsetInDays(nextEndTime);
        }

        // Mirrors nextStartTime, but the interval reference is the day of the first pattern end
        // after the start day.
        Timing.Day firstEndTimeDay = getFirstEndTimeDay(timeZone);
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            long nextEndTime = timePattern.nextEndTime(time, timeZone);
            if (time == Long.MAX_VALUE || nextEndTime == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            if (isSuitableTime(nextEndTime, firstEndTimeDay)) {
                return addOffsetInDays(nextEndTime);
            }
            // Same one-minute step and overflow guard as in nextStartTime.
            time = nextEndTime + 60_000L;
            if (time < 0) {
                return Long.MAX_VALUE;
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * Returns start time (millis) of previous session with offset. For details see {@link #previousStartTime(long)}.
     */
    public long previousStartTimeWithOffset(long beforeTime) {
        return previousStartTime(subtractOffsetInDays(beforeTime));
    }

    /**
     * Returns start time (millis) of previous session having specified start time and satisfying this pattern.
     * Returns {@link Long#MAX_VALUE} if there is no such session.
     */
    public long previousStartTime(long time) {
        if (startDay == UNDEFINED_DAY) {
            // Without a start day the pattern's previous start is shifted by the offset as it is.
            return addOffsetInDays(timePattern.previousStartTime(time, timeZone));
        }

        Timing.Day firstStartTimeDay = getFirstStartTimeDay(timeZone);
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            long previousStartTime = timePattern.previousStartTime(time, timeZone);
            if (isSuitableTime(previousStartTime, firstStartTimeDay)) {
                return addOffsetInDays(previousStartTime);
            }
            // Once the query falls before the start day begins, no earlier candidate can pass the
            // interval checks, which reject times before startDay, so the search stops.
            if (time == Long.MAX_VALUE || time < startDay.day_start || previousStartTime == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            // Steps back one minute before the rejected candidate so the next lookup finds an
            // earlier one.
            time = previousStartTime - 60_000L;
            if (time < 0) {
                return Long.MAX_VALUE;
            }
        }
        return Long.MAX_VALUE;
    }

    private boolean isSuitableTime(long millis, Timing.Day startDay) {
        // Each check returns true unless the frequency matches its own type, so only the check for
        // the configured frequency can reject a time.
        boolean isSuitableTimeForDayPattern = isSuitableTimeForDayPattern(millis, startDay);
        boolean isSuitableTimeForWeekPattern = isSuitableTimeForWeekPattern(millis, startDay);
        boolean isSuitableTimeForMonthPattern = isSuitableTimeForMonthPattern(millis, startDay);

        return isSuitableTimeForDayPattern && isSuitableTimeForWeekPattern && isSuitableTimeForMonthPattern;
    }

    private boolean isSuitableTimeForDayPattern(long millis, Timing.Day startDay) {
        if (frequency != EventFrequency.DAY) {
            return true;
        }
        return isDayCorrect(millis, startDay, interval);
    }

    private boolean isSuitableTimeForWeekPattern(long millis, Timing.Day startDay) {
        if (frequency != EventFrequency.WEEK) {
            return true;
        }
        return isWeekCorrect(millis, startDay, interval);
    }

    private boolean isSuitableTimeForMonthPattern(long millis, Timing.Day startDay) {
        if (frequency != EventFrequency.MONTH) {
            return true;
        }
        // A monthly time must fall in an accepted month and also satisfy the weekday order or
        // concrete-day rule of its recurrence type.
        boolean isMonthCorrect = isMonthCorrect(timing, millis, startDay, interval);
        boolean isWeekdayInMonthCorrect = isWeekdayInMonthCorrect(timing, millis, monthlyRecurrenceType, weekInMonth);
        boolean isDayInMonthCorrect = isDayInMonthCorrect(timing, millis, monthlyRecurrenceType, weekInMonth);

        return isMonthCorrect && isWeekdayInMonthCorrect && isDayInMonthCorrect;
    }

    private boolean isWeekdayInMonthCorrect(Timing timing, long millis, MonthlyRecurrenceType monthlyRecurrenceType,
        DayOfWeekOrder weekdayInMonth)
    {
        if (monthlyRecurrenceType != MonthlyRecurrenceType.DAY_OF_WEEK) {
            return true;
        }
        // no weekday order set: any day matches
        if (weekdayInMonth == UNDEFINED_WEEKDAY) {
            return true;
        }
        Timing.Day day = timing.getByTime(millis);
        // ChronoUnit.WEEKS truncates, so zero whole weeks before month_end means the time lies in
        // the month's final seven days, e.g. six days before gives 0 and a match.
        if (weekdayInMonth == DayOfWeekOrder.LAST) {
            int weekdayInMonthReverseOrder = countWeeksBetween(millis, day.month_end);
            return weekdayInMonthReverseOrder == 0;
        }
        // Whole weeks since month start, plus one, give the weekday's order: a time nine days
        // after month_start gives 1 week, so order 2.
        int weekdayInMonthOrder = countWeeksBetween(day.month_start, millis) + 1; // weeks are counted from 1
        return weekdayInMonthOrder == weekdayInMonth.getOrder();
    }

    // possible values are LAST and FIRST for first or last day of the month
    private static boolean isDayInMonthCorrect(Timing timing, long millis, MonthlyRecurrenceType monthlyRecurrenceType,
        DayOfWeekOrder dayOrder)
    {
        // For concrete days only FIRST and LAST constrain the result; any other order, or none,
        // matches every day.
        if (monthlyRecurrenceType == MonthlyRecurrenceType.CONCRETE_DAY_IN_MONTH) {
            if (dayOrder == DayOfWeekOrder.FIRST) {
                Timing.Day day = timing.getByTime(millis);
                return day.day_start == day.month_start;
            }

            if (dayOrder == DayOfWeekOrder.LAST) {
                Timing.Day day = timing.getByTime(millis);
                return day.day_end == day.month_end;
            }
        }
        return true;
    }

    /**
     * Times before the start day are rejected; later days pass when their distance from the start
     * day is a multiple of the interval.
     */
    private boolean isDayCorrect(long millis, Timing.Day startDay, int dayInterval) {
        if (startDay.day_start > millis) {
            return false;
        }
        if (dayInterval == LIFELONG_INTERVAL) {
            return true;
        }
        int dayNumber = getDayNumber(millis, startDay);
        // With interval 3, day numbers 0, 3 and 6 pass while 1, 2, 4 and 5 fail.
        return dayNumber % dayInterval == 0;
    }

    /**
     * Returns relative number of specified day. Enumeration starts with 0 and refers to the distance between
     * specified day and session, containing {@code startDay}.
     *
     * @return relative day number
     */
    private int getDayNumber(long millis, Timing.Day startDay) {
        if (startDay.day_start <= millis && startDay.day_end >= millis) {
            return 0;
        }
        // Days after the start day are counted from its end using TosTimeUtil.daysBetween in this
        // pattern's zone.
        return TosTimeUtil.daysBetween(startDay.day_end, millis, timeZone);
    }

    private boolean isWeekCorrect(long millis, Timing.Day startDay, int weekInterval) {
        if (startDay.day_start > millis) {
            return false;
        }
        if (weekInterval == LIFELONG_INTERVAL) {
            return true;
        }
        int weekNumber = getWeekNumber(millis, startDay);
        return weekNumber % weekInterval == 0;
    }

    private int getWeekNumber(long targetMillis, Timing.Day startDay) {
        // The start day's week, from its day_start to its week_end, is week 0.
        if (startDay.day_start <= targetMillis && startDay.week_end >= targetMillis) {
            return 0;
        }
        // Later weeks are counted from week_end starting at 1, e.g. ten days past week_end is one
        // whole week, so week 2, which passes an interval of 2.
        return countWeeksBetween(startDay.week_end, targetMillis) + 1;
    }

    private int countWeeksBetween(long earlierMillis, long laterMillis) {
        ZonedDateTime earlier = toZonedDateTime(earlierMillis);
        ZonedDateTime later = toZonedDateTime(laterMillis);
        // Counts whole seven-day periods between the two zoned times, truncated toward zero.
        return (int) ChronoUnit.WEEKS.between(earlier, later);
    }

    private ZonedDateTime toZonedDateTime(long millis) {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), timeZone.toZoneId());
    }

    private static boolean isMonthCorrect(Timing timing, long millis, Timing.Day startDay, int monthInterval) {
        if (startDay.day_start > millis) {
            return false;
        }
        if (monthInterval == LIFELONG_INTERVAL) {
            return true;
        }
        int monthNumber = getMonthNumber(timing, millis, startDay);
        return monthNumber % monthInterval == 0;
    }

    /**
     * Returns number of the month containing {@code millis}, counted from the month of {@code startDay} as 0.
     *
     * @return month number
     */
    private static int getMonthNumber(Timing timing, long millis, Timing.Day startDay) {
        int monthNumber = 0;
        long monthEnd = startDay.month_end;

        // Walks month ends forward until one reaches millis, e.g. a start in January and a time in
        // March gives two steps and month number 2.
        while (monthEnd < millis) {
            // get next month end
            monthEnd = timing.getByTime(monthEnd + 1).month_end;
            monthNumber++;
        }
        return monthNumber;
    }

    private Timing.Day getFirstStartTimeDay(TimeZone timeZone) {
        // Reference day for start intervals: the day holding the pattern's first start at or after
        // the start day begins.
        return timing.getByTime(timePattern.nextStartTime(startDay.day_start, timeZone));
    }

    private Timing.Day getFirstEndTimeDay(TimeZone timeZone) {
        return timing.getByTime(timePattern.nextEndTime(startDay.day_start, timeZone));
    }

    private long addOffsetInDays(long millis) {
        // plusDays on a zoned time keeps the local time of day, so across a daylight-saving change
        // the shift is not a whole multiple of 24 hours.
        return toZonedDateTime(millis).plusDays(offsetInDays).toInstant().toEpochMilli();
    }

    private long subtractOffsetInDays(long millis) {
        return toZonedDateTime(millis).minusDays(offsetInDays).toInstant().toEpochMilli();
    }

    @Override
    public String toString() {
        // The zone is printed by its id, and null is printed when there is no zone.
        return "RecurrenceRuleTimePattern {timing=" + timing + ";offsetInDays=" + offsetInDays + ";weekInMonth=" +
            weekInMonth + ";startDay=" + startDay + ";frequency=" + frequency + ";interval=" + interval +
            ";timePattern=" + timePattern + ";timeZone=" + (timeZone == null ? null : timeZone.getID()) +
            ";monthlyRecurrenceType=" + monthlyRecurrenceType + "}";
    }

    /**
     * Collects the four required values through createBuilder; the optional settings keep their
     * defaults unless a setter changes them.
     */
    public static class Builder {
        private final String pattern;
        private final EventFrequency frequency;
        private final String countryId;
        private final Timing timing;
        private int offsetInDays;
        private DayOfWeekOrder weekdayInMonth = UNDEFINED_WEEKDAY;
        private int startDayId = UNDEFINED_DAY_ID;
        private int interval = LIFELONG_INTERVAL;
        private MonthlyRecurrenceType monthlyRecurrenceType = MonthlyRecurrenceType.DAY_OF_WEEK;

        private Builder(String pattern, EventFrequency frequency, String countryId, Timing timing) {
            this.pattern = pattern;
            this.frequency = frequency;
            this.countryId = countryId;
            this.timing = timing;
        }

        public Builder setOffsetInDays(int offsetInDays) {
            this.offsetInDays = offsetInDays;
            return this;
        }

        public Builder setWeekInMonth(DayOfWeekOrder weekdayInMonth) {
            this.weekdayInMonth = weekdayInMonth;
            return this;
        }

        public Builder setStartDayId(int startDayId) {
            this.startDayId = startDayId;
            return this;
        }

        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder setMonthlyRecurrenceType(MonthlyRecurrenceType monthlyRecurrenceType) {
            this.monthlyRecurrenceType = monthlyRecurrenceType;
            return this;
        }

        /**
         * Pattern parsing happens here, so an invalid pattern string fails at build time, not when
         * the builder is created.
         */
        public RecurrenceRuleTimePattern build() throws InvalidPatternException {
            return new RecurrenceRuleTimePattern(this);
        }
    }
}
