/*
 * Computes an option's arbfree price from an ArbFreeContext. A missing or unusable context yields
 * NaN. Otherwise the context's instrument, theo price parameters and quote are passed, with the
 * new underlying price, to AdvancedTheoPriceProvider.getOptionPrice.
 */
package com.fenvetro.tos.live;

import com.fenvetro.dxprice.repeater.client.QuoteAndTrade;
import com.fenvetro.dxprice.repeater.client.TheoPrice;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.math.AdvancedTheoPriceProvider;

public class TosArbFreePriceCalculator {
    private TosArbFreePriceCalculator() {
    }


    public static double calculate(ArbFreeContext arbFreeContext, TimingContext timingContext,
        CoercedStrikeCalculator coercedStrikeCalculator, double newUndPrice)
    {
        // NaN signals that no price could be computed; callers get no exception for a bad context.
        if (!areParametersValid(arbFreeContext)) {
            return Double.NaN;
        }
        final TheoPrice theoPrice = arbFreeContext.getTheoPriceParameters();
        final QuoteAndTrade quoteAndTrade = arbFreeContext.getQuoteAndTrade();

        return AdvancedTheoPriceProvider.getOptionPrice(
            arbFreeContext.getInstrument(), timingContext, theoPrice, quoteAndTrade, coercedStrikeCalculator,
            newUndPrice);
    }

    private static boolean areParametersValid(ArbFreeContext arbFreeContext) {
        // EMPTY is excluded by identity. A context with the same content but a different instance
        // still fails, because its theo price is the NaN sentinel.
        return arbFreeContext != null && arbFreeContext != ArbFreeContext.EMPTY &&
            arbFreeContext.isValidTheoPrice() && arbFreeContext.getInstrument() != null;
    }
}
