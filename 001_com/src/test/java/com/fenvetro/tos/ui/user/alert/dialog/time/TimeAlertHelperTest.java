/*
 * Checks that concatDayWithTime adds a time of day to a day start as a clock time in the given
 * zone, not as a fixed number of elapsed milliseconds.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import org.junit.jupiter.api.Test;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A time alert keeps the clock time it was set for.
 */
class TimeAlertHelperTest {
    @Test
    void clockTimeIsKeptOnTheDayDaylightSavingTimeStarts() {
        ZoneId chicago = ZoneId.of("America/Chicago");
        long dayStart = ZonedDateTime.of(2026, 3, 8, 0, 0, 0, 0, chicago).toInstant().toEpochMilli();
        // The offset is 14:35 as milliseconds; on this day the Chicago clocks jump forward, so
        // midnight plus 14h35m of elapsed time would read 15:35, an hour late.
        long offset = 14 * TimeUnit.HOURS.toMillis(1) + 35 * TimeUnit.MINUTES.toMillis(1);

        long scheduled = TimeAlertHelper.concatDayWithTime(dayStart, offset, TimeZone.getTimeZone(chicago));

        assertEquals(ZonedDateTime.of(2026, 3, 8, 14, 35, 0, 0, chicago).toInstant().toEpochMilli(), scheduled);
    }
}
