/*
 * Checks next and previous occurrence times of recurring CustomCalendarEvent instances. All are
 * built in GMT with a 10:00 start offset and no end. It covers monthly rules on the last Friday or
 * the last day, a daily rule with interval two, and a daily rule's previous start. Each expected
 * instant is the GMT day start of the expected date plus TEN_AM.
 */
package com.fenvetro.tos.ccalendar;

import com.fenvetro.tos.reccurence.DayOfWeek;
import com.fenvetro.tos.reccurence.DayOfWeekOrder;
import com.fenvetro.tos.reccurence.EventFrequency;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.util.Timing;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CustomCalendarEventTest {

    /**
     * Resolves yyyymmdd integers to days whose day_start is midnight GMT in milliseconds, matching
     * the events' GMT time zone.
     */
    private static final Timing GMT = Timing.GMT;
    /**
     * Ten hours in milliseconds, 36,000,000, added to a day start to give each occurrence's 10:00
     * start.
     */
    private static final long TEN_AM = 10 * 3600_000L;

    /**
     * A monthly event on the last Friday, or on the last day, of the month comes next in the last
     * days of the following month.
     */
    @Test
    void monthlyEventOnLastWeekdayOrDayComesAtMonthEnd() {
        // The search starts at midnight on 1 February 2024, a month after the anchor, so the
        // answer must fall in February.
        long february = GMT.getByYmd(20240201).day_start;

        RecurrenceRule lastFriday = RecurrenceRule.createBuilder(EventFrequency.MONTH)
            .addWeekdays(DayOfWeek.FRIDAY).setDayOrder(DayOfWeekOrder.LAST).createRule();
        // 23 February is the last Friday of February 2024.
        assertEquals(GMT.getByYmd(20240223).day_start + TEN_AM,
            monthlyEvent(lastFriday).calculateEventNextTime(february));

        // With no weekdays added, LAST gives the month's last day; 2024 is a leap year, so that is
        // the 29th.
        RecurrenceRule lastDay = RecurrenceRule.createBuilder(EventFrequency.MONTH)
            .setDayOrder(DayOfWeekOrder.LAST).createRule();
        assertEquals(GMT.getByYmd(20240229).day_start + TEN_AM,
            monthlyEvent(lastDay).calculateEventNextTime(february));
    }

    /**
     * An every-second-day event anchored on Monday 3 June comes next on Wednesday 5 June.
     */
    @Test
    void everySecondDayEventSkipsTheDayAfterTheAnchor() {
        Timing.Day monday = GMT.getByYmd(20240603);
        CustomCalendarEvent event = CustomCalendarEvent.createBuilder()
            .setTimeZone(TimeZone.getTimeZone("GMT"))
            .setStartDayId(monday.day_id)
            .setStartTimeOffs(TEN_AM)
            .setEndless(true)
            .setRecurrenceRule(RecurrenceRule.createBuilder(EventFrequency.DAY).setInterval(2).createRule())
            .createEvent();

        // Searching one millisecond after the anchor's own start excludes that occurrence, and
        // interval 2 puts the next on the 5th rather than the 4th.
        assertEquals(GMT.getByYmd(20240605).day_start + TEN_AM, event.calculateEventNextTime(monday.day_start + TEN_AM + 1));
    }

    /**
     * Half a minute before Wednesday's start, the previous start of a daily event is Tuesday's.
     */
    @Test
    void previousStartOfDailyEventIsNotTheComingOne() {
        CustomCalendarEvent event = CustomCalendarEvent.createBuilder()
            .setTimeZone(TimeZone.getTimeZone("GMT"))
            .setStartDayId(GMT.getByYmd(20240603).day_id)
            .setStartTimeOffs(TEN_AM)
            .setEndless(true)
            .setRecurrenceRule(RecurrenceRule.createBuilder(EventFrequency.DAY).createRule())
            .createEvent();

        long wednesdayStart = GMT.getByYmd(20240605).day_start + TEN_AM;
        // Thirty seconds before Wednesday's 10:00 start, the most recent start already passed is
        // Tuesday's 10:00, not the Wednesday start about to come.
        assertEquals(GMT.getByYmd(20240604).day_start + TEN_AM, event.calculateEventPrevTime(wednesdayStart - 30_000L, -1));
    }

    /**
     * Monthly events anchored on 1 January 2024, so a search from February looks past the anchor
     * month.
     */
    private static CustomCalendarEvent monthlyEvent(RecurrenceRule rule) {
        return CustomCalendarEvent.createBuilder()
            .setTimeZone(TimeZone.getTimeZone("GMT"))
            .setStartDayId(GMT.getByYmd(20240101).day_id)
            .setStartTimeOffs(TEN_AM)
            .setEndless(true)
            .setRecurrenceRule(rule)
            .createEvent();
    }
}
