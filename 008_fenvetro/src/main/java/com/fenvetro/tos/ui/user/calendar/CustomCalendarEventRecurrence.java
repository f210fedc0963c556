/*
 * Adapts a CustomCalendarEvent to the miginfocom Recurrence interface. Occurrence start times come
 * from a RecurrenceRuleTimePattern built from the event's start day, start offset and recurrence
 * rule. getDateRanges narrows the search window to base, within and the event's end time, then
 * turns each start into a DateRange whose end is the first occurrence's end shifted by whole days.
 * There are also public helpers that list start times forward from a point, or both forward and
 * backward around a middle time.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.reccurence.RecurrenceRuleConverter;
import com.fenvetro.tos.reccurence.RecurrenceRuleTimePattern;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;
import com.miginfocom.calendar.activity.recurrence.Recurrence;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class CustomCalendarEventRecurrence implements Recurrence {
    /**
     * Caps the occurrences produced by one getDateRanges call, so the loop ends even for endless
     * events.
     */
    private static final int MAX_COUNT = 10000;
    private final CustomCalendarEvent event;

    public CustomCalendarEventRecurrence(CustomCalendarEvent event) {
        this.event = event;
    }

    @Override
    public ArrayList getDateRanges(DateRangeI base, DateRangeI within, boolean range) {
        // Day ids used by createActivityRange are taken in the viewing range's time zone.
        Timing timing = TimeDef.getTiming(within.getTimeZone());
        // The search window is the intersection: for base [0,100], within [50,200] and event end
        // 80, times from 50 up to but not including 80 are produced.
        long startTime = Math.max(base.getStartMillis(), within.getStartMillis());
        long endTime = Math.min(base.getEndMillis(), Math.min(within.getEndMillis(), event.getEndTime()));
        ArrayList<DateRangeI> ranges = new ArrayList<>();
        for (long time : getEventTimes(startTime, MAX_COUNT, endTime)) {
            DateRange activityRange = createActivityRange(timing, time, within.getLocale());
            if (activityRange.isOverlapping(within)) {
                ranges.add(activityRange);
            }
        }
        return ranges;
    }

    /**
     * Same search, bounded by the event's own end time.
     */
    public List<Long> getEventTimes(long startTime, int count) {
        return getEventTimes(startTime, count, event.getEndTime());
    }

    /**
     * Each search restarts 1 ms after the last hit, so the same time is never returned twice.
     * Collection stops at endTime (exclusive) or after count times.
     */
    private List<Long> getEventTimes(long startTime, int count, long endTime) {
        RecurrenceRuleTimePattern timePattern = getRecurrenceRuleTimePattern(event);
        List<Long> times = new ArrayList<>();
        for (long eventTime = timePattern.nextStartTimeWithOffset(startTime); eventTime < endTime && times.size() < count; eventTime = timePattern.nextStartTimeWithOffset(eventTime + 1)) {
            times.add(eventTime);
        }
        return times;
    }

    /**
     * Collects up to count times forward from mediumTime, then up to count more walking backward
     * from just before mediumTime. Backward times are appended in descending order, so the result
     * is not sorted. For example, with count 5 and 3 forward hits, compareTo is 8 and at most 5
     * earlier times are added.
     */
    public List<Long> getSymmetricEventTimes(long startTime, long mediumTime, int count) {
        List<Long> times = new ArrayList<>(getEventTimes(mediumTime, count));
        int beforeTime = times.size();
        RecurrenceRuleTimePattern timePattern = getRecurrenceRuleTimePattern(event);
        int compareTo = beforeTime + count;
        // The backward walk is confined to the event's lifetime: it stops at the later of
        // startTime and the event start, and begins no later than the event end.
        startTime = Math.max(event.getStartTime(), startTime);
        mediumTime = Math.min(mediumTime, event.getEndTime());
        // Stepping back 1 ms keeps each search from returning the time just added.
        for (long time = timePattern.previousStartTimeWithOffset(mediumTime - 1L); time >= startTime && time < mediumTime && times.size() < compareTo; time = timePattern.previousStartTimeWithOffset(time - 1L)) {
            times.add(time);
        }
        return times;
    }

    public Long getLastRecurrenceMillis(DateRangeI range, Calendar maxEndDateCal) {
        return DateUtil.getLastRecurrenceMillis(this, range, maxEndDateCal);
    }

    public boolean isRepeatingForever() {
        return event.isEndless();
    }

    /**
     * The end is the first occurrence's end moved by the number of days between this occurrence
     * and the event start. For example, with a first occurrence on day 100 from 10:00 to 11:00, an
     * occurrence on day 107 ends on day 107 at 11:00. Calendar arithmetic in the event time zone
     * keeps the wall-clock end across offset changes.
     */
    private DateRange createActivityRange(Timing timing, long eventStartTime, Locale locale) {
        int day0 = timing.getByTime(eventStartTime).day_id;
        int day1 = timing.getByTime(event.getStartTime()).day_id;
        long end = addDays(getEventEndTime(event), day0 - day1, event.getTimeZone());
        return new DateRange(eventStartTime, end, false, timing.getTimeZone(), locale);
    }

    private static long addDays(final long time, final int daysToAdd, final TimeZone timeZone) {
        final Calendar cal = Calendar.getInstance(timeZone);
        cal.setTimeInMillis(time);
        cal.add(Calendar.DAY_OF_YEAR, daysToAdd);
        return cal.getTime().getTime();
    }

    /**
     * End of the first occurrence: the start day's day_start plus the end offset.
     */
    private static long getEventEndTime(CustomCalendarEvent event) {
        return new Timing(event.getTimeZone()).getById(event.getStartDayId()).day_start + event.getEndTimeOffs();
    }

    private static RecurrenceRuleTimePattern getRecurrenceRuleTimePattern(CustomCalendarEvent event) {
        // A new converter and pattern are built on every call.
        RecurrenceRuleConverter converter = new RecurrenceRuleConverter(TimeDef.getTiming(event.getTimeZone()), "US");
        return converter.toTimePattern(event.getStartDayId(), event.getStartTimeOffs(), event.getRecurrenceRule());
    }
}
