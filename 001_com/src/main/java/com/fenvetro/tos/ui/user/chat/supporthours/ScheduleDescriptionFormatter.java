/*
 * Builds a one-line, readable description of a department's support hours. Each group of intervals
 * becomes a day span with 12-hour times, groups are joined with "; ", and the short time-zone name
 * is appended. The one-argument entry point describes the schedule in its own zone. The
 * three-argument one first converts the intervals to a given zone at a given instant, and also
 * returns an empty string for a single full-week interval. Grouping merges list-adjacent
 * single-day intervals that have equal times and fall on consecutive days, so the input order
 * decides what is merged.
 */
package com.fenvetro.tos.ui.user.chat.supporthours;

import com.fenvetro.tos.data.chat.supporthours.DepartmentSchedule;
import com.fenvetro.tos.data.chat.supporthours.Interval;
import com.fenvetro.tos.data.chat.supporthours.ZonedIntervals;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.DayOfWeek;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.DayOfWeekWrapper;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ScheduleDescriptionFormatter {

    private static final String INTERVALS_AND_ZONE_FORMAT =
        LocalizerHook.getString_u("userbase.chat.ScheduleDescriptionFormatter.IntervalsAndZoneFormat", "%1$s %2$s");
    /**
     * Arguments are from-day, from-time, to-day, to-time; the fallback joins the two ends with an
     * en dash.
     */
    private static final String SINGLE_INTERVAL_FORMAT =
        LocalizerHook.getString_u("userbase.chat.ScheduleDescriptionFormatter.SingleIntervalFormat", "%1$s %2$s \u2013 %3$s %4$s");
    /**
     * Arguments are from-day, to-day, from-time, to-time, giving a day range followed by one
     * shared time range.
     */
    private static final String SIMILAR_DAYS_INTERVAL_FORMAT =
        LocalizerHook.getString_u("userbase.chat.ScheduleDescriptionFormatter.SimilarDaysIntervalFormat", "%1$s \u2013 %2$s %3$s \u2013 %4$s");

    private static final String SEPARATOR = "; ";
    /**
     * Two-digit 12-hour clock with an AM/PM marker, so 13:30 prints as 01:30 PM; the marker text
     * follows the default locale.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("hh:mm a");

    private ScheduleDescriptionFormatter() {}

    public static String format(DepartmentSchedule schedule) {
        return format(schedule.getZonedIntervals(), false);
    }

    public static String format(DepartmentSchedule schedule, ZoneId zone, Instant current) {
        ZonedIntervals zonedIntervals = schedule.getZonedIntervals().convertToZone(zone, current);
        return format(zonedIntervals, true);
    }

    private static String format(ZonedIntervals zonedIntervals, boolean fullWeekIsEmptyString) {
        String formattedIntervals = formatIntervals(zonedIntervals.getIntervals(), fullWeekIsEmptyString);
        // An empty interval string yields an empty result, with no zone suffix.
        if (formattedIntervals.isEmpty()) {
            return "";
        }

        // Short display name in the default locale, placed after the intervals by
        // INTERVALS_AND_ZONE_FORMAT.
        String zoneCode = zonedIntervals.getTimeZone().getDisplayName(TextStyle.SHORT, Locale.getDefault());
        return String.format(INTERVALS_AND_ZONE_FORMAT, formattedIntervals, zoneCode);
    }

    private static String formatIntervals(List<Interval> scheduleIntervals, boolean fullWeekIsEmptyString) {
        // Empty input returns early. This also keeps the separator trim below from running on an
        // empty builder, where the negative length would throw.
        if (scheduleIntervals.isEmpty()) {
            return "";
        }

        // Only the zone-converting entry point passes true, and then a lone full-week interval is
        // described as nothing.
        if (fullWeekIsEmptyString && scheduleIntervals.size() == 1 && scheduleIntervals.get(0).isFullWeek()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        List<SimilarDaysIntervalsGroup> groupedIntervals = groupIntervals(scheduleIntervals);

        for (SimilarDaysIntervalsGroup intervalsGroup : groupedIntervals) {
            List<Interval> intervals = intervalsGroup.getIntervals();

            String intervalString;
            // A lone interval prints both days and both times, while a merged group prints a day
            // range and one time range.
            if (intervals.size() == 1) {
                intervalString = formatSingleInterval(intervals.get(0));
            } else {
                intervalString = formatSimilarDaysIntervalsGroup(intervals);
            }
            stringBuilder.append(intervalString).append(SEPARATOR);
        }

        // Drops the separator after the last group; at least one group exists because the input is
        // non-empty.
        stringBuilder.setLength(stringBuilder.length() - SEPARATOR.length());
        return stringBuilder.toString();
    }

    public static String formatDayOfWeek(DayOfWeek day) {
        return DayOfWeekWrapper.getByDayOfWeek(day).getShortName();
    }

    private static String formatSingleInterval(Interval interval) {
        // Example: an interval on one day from 10:00 to 14:00 prints as "<day> 10:00 AM – <day>
        // 02:00 PM" with the fallback format.
        LocalTime toTime = interval.getToTime();
        DayOfWeek toDay = interval.getToDay();

        return String.format(SINGLE_INTERVAL_FORMAT, formatDayOfWeek(interval.getFromDay()),
            TIME_FORMATTER.format(interval.getFromTime()), formatDayOfWeek(toDay), TIME_FORMATTER.format(toTime));
    }

    private static String formatSimilarDaysIntervalsGroup(List<Interval> intervals) {
        // Times come from the first interval, which every member matches. The days run from the
        // first member's start to the last member's end, so Mon, Tue and Wed at 09:00–17:00 print
        // as the Mon and Wed short names followed by 09:00 AM – 05:00 PM.
        Interval firstInterval = intervals.get(0);
        Interval lastInterval = intervals.get(intervals.size() - 1);

        LocalTime fromTime = firstInterval.getFromTime();
        LocalTime toTime = firstInterval.getToTime();
        DayOfWeek fromDay = firstInterval.getFromDay();
        DayOfWeek toDay = lastInterval.getToDay();

        return String.format(SIMILAR_DAYS_INTERVAL_FORMAT, formatDayOfWeek(fromDay), formatDayOfWeek(toDay),
            TIME_FORMATTER.format(fromTime), TIME_FORMATTER.format(toTime));
    }

    /**
     * Walks the list once in order. An interval that the current group rejects closes that group
     * and starts a new one, and the last open group is added after the loop. Example: Mon, Tue and
     * Wed at 09:00–17:00, then Sat at 10:00–14:00, then Sun at 09:00–17:00 give three groups:
     * [Mon, Tue, Wed], [Sat] and [Sun]. Sun does not join Sat because its times differ.
     */
    private static List<SimilarDaysIntervalsGroup> groupIntervals(List<Interval> rawIntervals) {
        List<SimilarDaysIntervalsGroup> groupedIntervals = new ArrayList<>();

        if (!rawIntervals.isEmpty()) {
            SimilarDaysIntervalsGroup currentIntervalsGroup = new SimilarDaysIntervalsGroup();

            for (Interval interval : rawIntervals) {
                boolean isAppropriateForCurrentGroup = currentIntervalsGroup.isAppropriateInterval(interval);
                if (!isAppropriateForCurrentGroup) {
                    groupedIntervals.add(currentIntervalsGroup);
                    currentIntervalsGroup = new SimilarDaysIntervalsGroup();
                }

                currentIntervalsGroup.add(interval);
            }
            groupedIntervals.add(currentIntervalsGroup);
        }

        return groupedIntervals;
    }

    private static class SimilarDaysIntervalsGroup {

        private final List<Interval> intervals = new ArrayList<>();

        public void add(Interval newInterval) {
            intervals.add(newInterval);
        }

        public boolean isAppropriateInterval(Interval interval) {
            // An empty group accepts anything, so each new group takes the interval that closed
            // the previous one, multi-day intervals included.
            if (intervals.isEmpty()) {
                return true;
            }

            Interval other = intervals.get(0);
            // Only intervals that start and end on the same day can share a group, so a multi-day
            // interval always stands alone. Times are compared with the first member, since each
            // member joined by matching it; the day must directly follow the last member's day.
            if (interval.getFromDay() == interval.getToDay() && other.getFromDay() == other.getToDay()) {
                return interval.sameTime(other)
                    && isNextDay(intervals.get(intervals.size() - 1).getToDay(), interval.getFromDay());
            }

            return false;
        }

        public List<Interval> getIntervals() {
            // A read-only view, so callers cannot change a group after grouping.
            return Collections.unmodifiableList(intervals);
        }

        private static boolean isNextDay(DayOfWeek previous, DayOfWeek next) {
            // Compares enum ordinals with wrap-around. With seven constants, ordinal 6 is followed
            // by (6 + 1) % 7 = 0, so a run can continue from the last constant to the first.
            return (previous.ordinal() + 1) % DayOfWeek.values().length == next.ordinal();
        }
    }
}
