package com.fenvetro.tos.standin;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class MarketTest {
    /**
     * A call and a put of one strike and expiration, priced from their underlying, keep put-call
     * parity, C - P = S - K e^(-rT), as the underlying moves.
     */
    @Test
    void optionsArePricedFromTheirUnderlying() {
        long now = System.currentTimeMillis();
        Market market = new Market(StandInData.load(), ZoneId.of("America/Chicago"), now, 7);
        double years = ChronoUnit.DAYS.between(LocalDate.now(ZoneId.of("America/Chicago")), LocalDate.of(2027, 1, 15))
            / 365.2422;
        double discountedStrike = 50 * Math.exp(-Market.INTEREST_RATE * years);
        double first = market.getPrice("ABC");
        for (int i = 1; market.getPrice("ABC") == first; i++)
            market.step(now + i * 1000L);

        double underlying = market.getPrice("ABC");
        double call = market.getQuote(".ABC270115C50").theoPrice;
        double put = market.getQuote(".ABC270115P50").theoPrice;
        assertNotEquals(first, underlying);
        assertEquals(underlying - discountedStrike, call - put, 0.02);
        assertEquals(underlying, market.getQuote(".ABC270115C50").underlyingPrice, 1e-9);
    }
}
