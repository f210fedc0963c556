/*
 * Checks that TosArbFreePriceCalculator.calculate moves a context's theo price by delta and gamma
 * terms in the underlying's change. It holds the result within the bid/ask quote and gives NaN
 * when the context has no theo price.
 */
package com.fenvetro.tos.live;

import com.dxfeed.glossary.PriceIncrements;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OptionType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TosArbFreePriceCalculatorTest {

    @SuppressWarnings("deprecation")
    @Test
    void movesTheTheoPriceWithTheUnderlyingAndKeepsItWithinTheQuote() {
        Instrument option = Instrument.createOptionInstrument(1, "/ESZ26", 50, 50, 2_000_000_000_000L, 5000,
            OptionType.CALL);
        option.setPriceIncrements(PriceIncrements.valueOf(0.25));
        // Theo 20 at underlying 5000, with delta 0.5, gamma 0.01 and a 25/26 quote. At 5010: 20 +
        // 0.5 * 10 + 0.01 * 100 / 2 = 25.5, inside the quote. At 5020: 20 + 10 + 0.01 * 400 / 2 =
        // 32, which the ask of 26 caps.
        ArbFreeContext context = new ArbFreeContext.Builder().setInstrument(option)
            .setBid(25).setBidSize(10).setAsk(26).setAskSize(10)
            .setTheoPrice(20).setTheoDelta(0.5).setTheoGamma(0.01).setTheoUnderlyingPrice(5000)
            .build();

        // 20 + 0.5 * 10 + 0.01 * 10 * 10 / 2
        assertEquals(25.5, TosArbFreePriceCalculator.calculate(context, null, CoercedStrikeCalculator.DEFAULT, 5010));
        // 32 is above the ask, so the ask is taken.
        assertEquals(26.0, TosArbFreePriceCalculator.calculate(context, null, CoercedStrikeCalculator.DEFAULT, 5020));
        // Without a theo price there is nothing to move.
        assertEquals(Double.NaN, TosArbFreePriceCalculator.calculate(new ArbFreeContext.Builder().setInstrument(option)
            .build(), null, CoercedStrikeCalculator.DEFAULT, 5010));
    }
}
