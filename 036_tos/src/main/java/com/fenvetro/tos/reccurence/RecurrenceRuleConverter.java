/*
 * Turns a day id and time, or a RecurrenceRule and time, into a RecurrenceRuleTimePattern. The
 * pattern text has six space-separated fields: minutes, hours, day of month, month, year and days
 * of week, with "*" as wildcard. Minutes and hours come from formatting the time with an "HH:mm"
 * DateFormat, which the two-argument constructor builds for the time zone of Timing.GMT. The text,
 * frequency, holidays calendar id and Timing go to the pattern builder, and the rule overload also
 * passes offset, start day, interval and monthly type.
 */
package com.fenvetro.tos.reccurence;

import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecurrenceRuleConverter {

    private static final String DELIMITER = Character.toString(',');
    private static final String WILDCARD = Character.toString('*');
    private static final String SPACE = Character.toString(' ');
    private static final String TRADING_DAYS = Character.toString('t');
    /**
     * The append helpers compare a day against this null to print a wildcard in place of a date
     * field.
     */
    private static final Timing.Day UNDEFINED_DAY = null;

    private final Timing timing;
    private final String holidaysCalendarId;
    private final DateFormat timeFormat;

    public RecurrenceRuleConverter(final Timing timing, final String holidaysCalendarId) {
        this.timing = timing;
        this.holidaysCalendarId = holidaysCalendarId;
        this.timeFormat = createTimeFormat(Timing.GMT);
    }

    public RecurrenceRuleConverter(final Timing timing, final String holidaysCalendarId,
                                   final DateFormat timeFormat) {
        this.timing = timing;
        this.holidaysCalendarId = holidaysCalendarId;
        this.timeFormat = timeFormat;
    }

    /**
     * getHours and getMinutes rely on this exact "HH:mm" layout, reading characters 0 to 2 and
     * from 3 on, so a format passed to the other constructor must keep it.
     */
    public static DateFormat createTimeFormat(final Timing timing) {
        final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        timeFormat.setTimeZone(timing.getTimeZone());

        return timeFormat;
    }

    /**
     * Fixes day, month and year from the day id and leaves weekdays as a wildcard. Example: 09:30
     * on a day numbered 15 gives "30 09 15 <month> <year> *" with frequency DAY.
     */
    public RecurrenceRuleTimePattern toTimePattern(final int dayId, final long time) {
        final String timePatternString = createTimePatternString(time, dayId);
        final EventFrequency frequency = EventFrequency.DAY;

        final RecurrenceRuleTimePattern.Builder builder = RecurrenceRuleTimePattern.createBuilder(timePatternString, frequency, holidaysCalendarId, timing);
        return builder.build();
    }

    public RecurrenceRuleTimePattern toTimePattern(final int startDayId, final long time, final RecurrenceRule rule) {
        final String timePatternString = createTimePatternString(time, rule);
        final EventFrequency frequency = rule.getFrequency();
        final RecurrenceRuleTimePattern.Builder builder = RecurrenceRuleTimePattern.createBuilder(timePatternString, frequency, holidaysCalendarId, timing);
        builder.setOffsetInDays(rule.getOffset());
        // Start day and interval are only passed when a positive start day id is given.
        if (startDayId > 0) {
            builder.setStartDayId(startDayId);
            builder.setInterval(rule.getInterval());
        }

        if (frequency == EventFrequency.MONTH) {
            // A monthly rule without weekdays repeats on a concrete day, and one with weekdays on
            // a weekday, with the week in the month taken from dayOrder, which may be null.
            if (rule.getDaysOfWeek().isEmpty()) {
                builder.setMonthlyRecurrenceType(MonthlyRecurrenceType.CONCRETE_DAY_IN_MONTH);
            } else {
                builder.setMonthlyRecurrenceType(MonthlyRecurrenceType.DAY_OF_WEEK);
            }
            builder.setWeekInMonth(rule.getDayOrder());
        } else {
            builder.setMonthlyRecurrenceType(MonthlyRecurrenceType.NONE);
        }
        return builder.build();
    }

    private String createTimePatternString(final long time, final int dayId) {
        // If no day is found for the id and null comes back, it equals UNDEFINED_DAY, so the date
        // fields become wildcards.
        final Timing.Day day = timing.getById(dayId);
        final StringBuilder sb = new StringBuilder();
        appendMinutes(sb, time).append(SPACE);
        appendHours(sb, time).append(SPACE);
        appendDaysOfMonth(sb, day).append(SPACE);
        appendMonths(sb, day).append(SPACE);
        appendYears(sb, day).append(SPACE);
        appendDaysOfWeek(sb);
        return sb.toString();
    }

    private String createTimePatternString(final long time, final RecurrenceRule rule) {
        if (rule.getFrequency() == EventFrequency.HOUR) {
            // Hourly rules ignore the time and every other rule field: minute 00 of every hour.
            return "00 * * * * *";
        }

        final StringBuilder sb = new StringBuilder();
        appendMinutes(sb, time).append(SPACE);
        appendHours(sb, time).append(SPACE);
        appendDaysOfMonth(sb, rule).append(SPACE);
        // Month and year are always wildcards for a rule.
        appendMonths(sb, UNDEFINED_DAY).append(SPACE);
        appendYears(sb, UNDEFINED_DAY).append(SPACE);
        appendDaysOfWeek(sb, rule);
        return sb.toString();
    }

    private StringBuilder appendMinutes(final StringBuilder sb, final long time) {
        return sb.append(getMinutes(time));
    }

    private StringBuilder appendHours(final StringBuilder sb, final long time) {
        return sb.append(getHours(time));
    }

    private static StringBuilder appendDaysOfMonth(final StringBuilder sb, final Timing.Day day) {
        return sb.append(day == UNDEFINED_DAY ? WILDCARD : day.dayNumber());
    }

    private static StringBuilder appendDaysOfMonth(final StringBuilder sb, final RecurrenceRule rule) {
        // A positive day wins over the trading-days flag, which wins over the wildcard. Trading
        // days together with day 5 gives "5", and trading days alone gives "t".
        String dayPattern = WILDCARD;
        if (rule.isTradingDays()) {
            dayPattern = TRADING_DAYS;
        }
        final int day = rule.getDay();
        if (day > 0) {
            dayPattern = String.valueOf(day);
        }

        return sb.append(dayPattern);
    }

    private static StringBuilder appendMonths(final StringBuilder sb, final Timing.Day day) {
        return sb.append(day == UNDEFINED_DAY ? WILDCARD : day.monthNumber());
    }

    private static StringBuilder appendYears(final StringBuilder sb, final Timing.Day day) {
        return sb.append(day == UNDEFINED_DAY ? WILDCARD : day.yearNumber());
    }

    private static void appendDaysOfWeek(final StringBuilder sb) {
        sb.append(WILDCARD);
    }

    private static void appendDaysOfWeek(final StringBuilder sb, final RecurrenceRule rule) {
        if (rule.getDaysOfWeek().isEmpty()) {
            sb.append(WILDCARD);
            return;
        }

        // Each weekday is written followed by a comma in the set's iteration order, so {MONDAY,
        // FRIDAY} gives "1,5," before trimming.
        for (final DayOfWeek weekday : rule.getDaysOfWeek()) {
            final int weekdayNumber = getWeekdayNumber(weekday);
            sb.append(weekdayNumber).append(DELIMITER);
        }
        // Removes the trailing comma, and the set is known to be non-empty because of the early
        // return above.
        sb.setLength(sb.length() - DELIMITER.length());
    }

    private static int getWeekdayNumber(final DayOfWeek weekday) {
        // Numbers Sunday as 0 through Saturday as 6.
        switch (weekday) {
            case SUNDAY:
                return 0;
            case MONDAY:
                return 1;
            case TUESDAY:
                return 2;
            case WEDNESDAY:
                return 3;
            case THURSDAY:
                return 4;
            case FRIDAY:
                return 5;
            case SATURDAY:
                return 6;
            default:
                throw new IllegalArgumentException("Unknown weekday " + weekday.name());
        }
    }

    private String getHours(final long time) {
        final String hoursAndMinutes = timeFormat.format(new Date(time));
        // First two characters of the formatted time, so "09:30" gives "09".
        return hoursAndMinutes.substring(0, 2);
    }

    private String getMinutes(final long time) {
        final String hoursAndMinutes = timeFormat.format(new Date(time));
        // Everything after the colon, so "09:30" gives "30".
        return hoursAndMinutes.substring(3);
    }
}
