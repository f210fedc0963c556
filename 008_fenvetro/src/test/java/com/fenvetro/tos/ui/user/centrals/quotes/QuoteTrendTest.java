/*
 * Checks the quote trend's separator pointer when a new session's first update lands after the
 * indicator ring wraps. It uses a fixed regular schedule and a time provider that is switched from
 * one day to the next.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.tos.util.TradingTime;

import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class QuoteTrendTest {

    /**
     * The quote trend column draws the session separator behind the new session's first
     * indicator, also when that indicator is the one that wraps the ring.
     */
    @Test
    void separatorStandsBehindTheFirstIndicatorOfTheNewSessionAfterTheRingWraps() {
        Schedule regular = new Schedule.Builder().setName("REGULAR_TRADING").setTimePattern("30 8 t * * * 390").build();
        QuoteTrend trend = new QuoteTrend(key -> regular);
        // The global time provider is saved here and restored in finally, so other tests keep the
        // real clock.
        TimeProvider saved = TradingTime.getTimeProvider();
        try {
            TradingTime.setTimeProvider(() -> ZonedDateTime.parse("2026-12-15T10:00-06:00[America/Chicago]").toInstant().toEpochMilli());
            for (int i = 0; i < 9; i++)
                trend.updateTrend(0.01, 0.01);
            TradingTime.setTimeProvider(() -> ZonedDateTime.parse("2026-12-16T10:00-06:00[America/Chicago]").toInstant().toEpochMilli());
            trend.updateTrend(0.01, 0.01);

            // After nine updates on the first day and one on the next, the test expects the
            // separator at index 1.
            assertEquals(1, trend.getSeparatorPointer());
        } finally {
            TradingTime.setTimeProvider(saved);
        }
    }
}
