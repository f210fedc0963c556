/*
 * Pins the trading clock to two Chicago times and serves one regular schedule to every timing
 * lookup, checking that a future-and-stock pair is tradeable at 10:00 but not at 21:00.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.tos.util.TradingTime;
import org.junit.jupiter.api.Test;

import java.time.ZonedDateTime;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Pairs Trader lets a pair be traded only while both legs trade; a future of no schedule of
 * its own trades in the regular hours (8:30 to 15:00 in Chicago, as the server's timing gives).
 */
class PairTradingConditionTest {
    @Test
    void pairOfFuturesTradesOnlyInRegularHours() {
        Schedule regular = new Schedule.Builder().setName("REGULAR_TRADING").setTimePattern("30 8 t * * * 390").build();
        // Every key gets the same regular schedule.
        TimingContext ctx = key -> regular;
        int day = Instrument.expirationDayByYmd(20270319).day_id;
        // The future is given a product root as its parent.
        List<Instrument> pair = List.of(
            Instrument.buildFuture(1001, "/ESH27:XCME", "/ES", "ES", 50, day, day, day)
                .withParentInstrument(Instrument.buildRoot(InstrumentType.PRODUCT, Instrument.ID_UNDEFINED, "/ES", "").build()).build(),
            Instrument.buildRoot(InstrumentType.STOCK, 1002, "ABC", "ABC").build());
        // The time provider is shared static state; the finally block restores it even when an
        // assertion fails.
        TimeProvider saved = TradingTime.getTimeProvider();
        try {
            // 10:00 lies within 8:30 to 15:00, so both legs trade.
            TradingTime.setTimeProvider(() -> ZonedDateTime.parse("2026-12-16T10:00-06:00[America/Chicago]").toInstant().toEpochMilli());
            assertTrue(PairTradingCondition.isTradeable(ctx, pair));
            // 21:00 is past 15:00, so the future leg is closed and the pair is refused.
            TradingTime.setTimeProvider(() -> ZonedDateTime.parse("2026-12-16T21:00-06:00[America/Chicago]").toInstant().toEpochMilli());
            assertFalse(PairTradingCondition.isTradeable(ctx, pair));
        } finally {
            TradingTime.setTimeProvider(saved);
        }
    }
}
