/*
 * Computes a full quote's mark price. Quotes without an instrument, non-options, and options whose
 * strategy for the oms isn't arbitrage-free use the legacy calculation from last, bid and ask plus
 * option details. All other quotes take the quote's arbitrage-free price directly.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.math.markprice.LastMarkPriceCalculator;
import com.fenvetro.tos.math.markprice.LegacyMarkPriceCalculator;
import com.fenvetro.tos.math.markprice.MiddleAskBidMarkPriceCalculator;

public class FullQuoteMarkPriceCalculator extends LegacyMarkPriceCalculator {

    public static double calculate(OrderManagementSystem oms, FullQuote fq) {
        if (fq == null) {
            return Double.NaN;
        }
        return isLegacyApproach(oms, fq) ? calculateLegacy(fq) : fq.getArbFreePrice();
    }

    private static boolean isLegacyApproach(OrderManagementSystem oms, FullQuote fq) {
        Instrument i = fq.getInstrument();
        VolatilityCalculationStrategy vcs = fq.getVolatilityCalculationStrategy(oms);
        // A null instrument counts as legacy, so calculateLegacy then runs with the default option
        // fields.
        return !vcs.isArbFree() || i == null || !i.isOption();
    }

    private static double calculateLegacy(FullQuote fq) {
        double last = fq.getLast();
        double bid = fq.getBid();
        double ask = fq.getAsk();
        Instrument instrument = fq.getInstrument();
        String symbol = fq.getSymbol();
        double coercedStrike = 0;
        double underlyingRootPrice = 0;
        boolean europeanOption = true;
        double underlyingFactor = 1;
        String additionalUnderlyings = null;
        // Non-options and missing instruments keep the defaults: strike 0, root price 0, European,
        // factor 1, no additional underlyings.
        if (instrument != null && instrument.isOption()) {
            coercedStrike = instrument.getCoercedStrike(fq.getComplexCoercedStrikeCalculator());
            underlyingRootPrice = instrument.getUnderlyingInstrument().getPrice();
            europeanOption = instrument.isEuropeanOption();
            underlyingFactor = instrument.getUnderlyingFactor();
            additionalUnderlyings = instrument.getAdditionalUnderlyings();
        }
        double result;
        // For middle-priced symbols, a NaN bid/ask result falls back first to yesterday's price
        // and then to last, in that order.
        if (isMiddlePriced(symbol)) {
            result = MiddleAskBidMarkPriceCalculator.calculate(bid, ask, coercedStrike, underlyingRootPrice, symbol, europeanOption, underlyingFactor, additionalUnderlyings);
            if (Double.isNaN(result) && instrument != null) {
                result = instrument.getYesterdayPrice();
            }
            if (Double.isNaN(result)) {
                result = last;
            }
        } else {
            result = LastMarkPriceCalculator.calculate(last, bid, ask, coercedStrike, underlyingRootPrice, symbol, europeanOption, underlyingFactor, additionalUnderlyings);
        }
        // Whichever branch ran, a result that is still NaN falls back to the instrument's current
        // price. With no instrument, NaN is returned.
        if (Double.isNaN(result) && instrument != null) {
            result = instrument.getPrice();
        }
        return result;
    }
}
