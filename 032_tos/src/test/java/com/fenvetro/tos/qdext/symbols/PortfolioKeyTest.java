/*
 * Checks that PortfolioKey parses a candle-style symbol into its user id, period, alignment,
 * session, position symbol and aggregation flag, and that the Builder writes those attributes back
 * into symbol form.
 */
package com.fenvetro.tos.qdext.symbols;

import com.dxfeed.event.candle.CandleAlignment;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PortfolioKeyTest {

    @Test
    void candleSymbolIsParsedIntoItsAttributesAndBuiltBack() {
        // The trailing * sets position aggregation and is dropped from the position symbol, and
        // tho=true selects the regular session.
        PortfolioKey key = PortfolioKey.parse("U#42{=5m,a=s,symbol=IBM*,tho=true}");
        assertEquals(42, key.getUserId());
        assertEquals(CandlePeriod.valueOf(5, CandleType.MINUTE), key.getPeriod());
        assertEquals(CandleAlignment.SESSION, key.getAlignment());
        assertEquals(CandleSession.REGULAR, key.getSession());
        assertEquals("IBM", key.getPositionSymbol());
        assertTrue(key.isPositionAggregation());

        // A prefix with no attributes leaves the default period.
        PortfolioKey.Builder plain = new PortfolioKey.Builder("A#7");
        assertEquals(CandlePeriod.DEFAULT, plain.build().getPeriod());
        // A one-day period is written as =d with no count, and false adds no * to the symbol.
        assertEquals("A#7{=d,symbol=IBM}",
            plain.setPeriod(CandlePeriod.valueOf(1, CandleType.DAY)).setPositionSymbol("IBM", false).createRawSymbol());
    }
}
