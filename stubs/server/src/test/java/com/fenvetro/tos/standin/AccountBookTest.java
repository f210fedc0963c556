package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.Instrument;
import org.junit.jupiter.api.Test;

import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A position the account opens after midnight of the server's day it began on
 * (the allocation of a fill, here) is of today's trades, so its P/L Day is not all of its value.
 */
class AccountBookTest {
    @Test
    void tradeAfterTheServersMidnightIsOfToday() {
        long now = System.currentTimeMillis();
        StandInData data = StandInData.load();
        Instrument abc = new Market(data, ZoneId.of("America/Chicago"), now, 7).getInstrument("ABC");
        AtomicLong ids = new AtomicLong();
        AccountBook book = new AccountBook(data.accounts.get(1), null, Map.of("ABC", abc), ids::incrementAndGet,
            s -> Double.NaN, now - 24 * 60 * 60 * 1000L);

        book.allocate(now, abc, 50, 50.03, "Allocated", 1, 2, book.change());

        assertEquals(50 * 50.03, book.snapshot().getPosition("ABC").getUnderlying().getTodayCost(), 1e-6);
    }
}
