/*
 * Turns routing switch rules into recurrence time patterns and computes upcoming switch times.
 * getTimePattern builds a RecurrenceRuleConverter on each call, defaulting to the CST timing and
 * the "US" holiday calendar. calculateNextSwitchTimes uses it with getStartTimeForNextSearch to
 * find the earliest next switch for each scheme name. createSwitchDescription renders such a time
 * as text in the CST zone.
 */
package com.fenvetro.tos.routing;

import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.reccurence.RecurrenceRuleConverter;
import com.fenvetro.tos.reccurence.RecurrenceRuleTimePattern;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class RoutingSwitchScheduleUtils {
    public static final Timing TIMING = Timing.CST;

    public static final TimeZone TIME_ZONE = TIMING.getTimeZone();
    /**
     * Shared formatters whose zone is set to CST in the static block; createSwitchDescription is
     * synchronized because SimpleDateFormat is not safe for concurrent use.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Searches start one millisecond after the reference time so they do not begin exactly at it;
     * adjustStartTime subtracts the same amount.
     */
    public static final long TIME_OFFSET_IN_MILLIS = 1;

    static {
        TIME_FORMAT.setTimeZone(TIME_ZONE);
        DATE_FORMAT.setTimeZone(TIME_ZONE);
    }

    private RoutingSwitchScheduleUtils() {}

    public static RecurrenceRuleTimePattern getTimePattern(RoutingSwitchRule rule) {
        return getTimePattern(rule, TIMING, "US");
    }

    /**
     * Returns time pattern for routing schema switching.
     */
    public static RecurrenceRuleTimePattern getTimePattern(
            RoutingSwitchRule rule, Timing timing, String holidaysCalendarId)
    {
        RoutingSwitchEvent event = rule.getSwitchEvent();
        RecurrenceRuleConverter converter = new RecurrenceRuleConverter(timing, holidaysCalendarId);
        switch (event.getType()) {
            case ONE_TIME:
                return converter.toTimePattern(event.getDayId(), event.getTime());
            case RECURRING:
                RecurrenceRule recurrenceRule = event.getRecurrenceRule();
                return converter.toTimePattern(event.getDayId(), event.getTime(), recurrenceRule);
            // Both event types are handled; the default branch only gives every path a result.
            default:
                throw new IllegalArgumentException("Unknown switch event type " + event.getType().name());
        }
    }

    /**
     * @return map of the form schemeName->next switch time in millis
     * May return empty map
     */
    public static Map<String, Long> calculateNextSwitchTimes(RoutingSwitchSchedule schedule, long startTime) {
        // A disabled schedule yields an empty immutable map rather than null.
        if (schedule.isDisabled())
            return Collections.emptyMap();

        Map<String, Long> schemesToNextSwitchTimes = new HashMap<String, Long>();
        for (RoutingSwitchRule rule : schedule.getRules()) {
            long startTimeOfSearch = getStartTimeForNextSearch(startTime, rule);
            long millis = getTimePattern(rule).nextStartTime(startTimeOfSearch);
            Long candidateTime = schemesToNextSwitchTimes.get(rule.getRoutingSchemeName());
            // Keeps the earliest time per scheme name: two rules for one scheme giving 5000 and
            // 3000 leave 3000, and a later equal time keeps the first entry.
            if (candidateTime != null && candidateTime <= millis)
                continue;

            schemesToNextSwitchTimes.put(rule.getRoutingSchemeName(), millis);
        }
        return schemesToNextSwitchTimes;
    }

    public static synchronized String createSwitchDescription(String schemeName, long switchTime) {
        // These two values yield null instead of a description.
        if (switchTime == RoutingSwitchEvent.UNDEFINED_TIME || switchTime == Long.MAX_VALUE) {
            return null;
        }
        return "Scheme will be switched to " + schemeName
                + " on " + DATE_FORMAT.format(switchTime)
                + " at " + TIME_FORMAT.format(switchTime);
    }

    public static long getStartTimeForNextSearch(long previousSwitchTime, RoutingSwitchRule rule) {
        RecurrenceRule recurrenceRule = rule.getSwitchEvent().getRecurrenceRule();
        if (recurrenceRule == null || recurrenceRule.getOffset() == 0) {
            return previousSwitchTime + TIME_OFFSET_IN_MILLIS;
        }

        // The offset counts days of 86400000 ms and moves the search start back: previous
        // 1000000000 with offset 2 gives 1000000000 - 172800000 + 1 = 827200001.
        return previousSwitchTime - recurrenceRule.getOffset() * 86400000L + TIME_OFFSET_IN_MILLIS;
    }

    public static long adjustStartTime(long startTime) {
        return startTime - TIME_OFFSET_IN_MILLIS;
    }
}
