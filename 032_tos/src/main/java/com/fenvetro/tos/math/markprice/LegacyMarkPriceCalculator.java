package com.fenvetro.tos.math.markprice;

import com.fenvetro.tos.util.ForexSymbolUtil;
import com.fenvetro.tos.util.SymbolUtil;

/**
 * A default implementation of {@link MarkPriceCalculator}, which with respect to
 * {@link #isMiddlePriced(java.lang.String) isMiddlePriced} calculates mark price of an instrument basing on Last data
 * and Bid, Ask data.
 * <p/>
 * If middle priced instrument is given then the mark price is calculated basing on Bid and Ask data only.
 * Otherwise mark price is calculated basing on Last data being limited by actual Bid and Ask values so the value
 * tend to go into the bid/ask range
 */
public class LegacyMarkPriceCalculator implements MarkPriceCalculator {
    private static final LegacyMarkPriceCalculator INSTANCE = new LegacyMarkPriceCalculator();

    public static LegacyMarkPriceCalculator getInstance() {
        return INSTANCE;
    }

    /**
     * Protected so subclasses can extend this calculator; the shared instance comes from
     * getInstance.
     */
    protected LegacyMarkPriceCalculator() {
    }

    @Override
    public double calculate(MarkPriceContext context) {
        // The arb-free value in the context is not used here.
        return calculate(
                context.getSymbol(), context.getLast(), context.getBid(), context.getAsk(), context.getCoercedStrike(),
                context.getUnderlyingPrice(), context.isEuropeanOption(), context.getUnderlyingFactor(),
                context.getAdditionalUnderlyings());
    }

    /**
     * Entry point that needs no context. The symbol alone decides between midpoint and last-based
     * pricing, and the other inputs are passed on unchanged.
     */
    public static double calculate(String symbol, double last, double bid, double ask, double strike,
                                   double underlyingPrice, boolean europeanOption, double underlyingFactor,
                                   String additionalUnderlyings) {
        return isMiddlePriced(symbol)
                ? calculateBasingOnMiddleAskBid(bid, ask, strike, underlyingPrice, symbol, europeanOption,
                underlyingFactor, additionalUnderlyings)
                : calculateBasingOnLast(last, bid, ask, strike, underlyingPrice, symbol, europeanOption,
                underlyingFactor, additionalUnderlyings);
    }

    /**
     * A null symbol is never middle priced, so it falls back to the last-based calculation.
     */
    public static boolean isMiddlePriced(String symbol) {
        if (symbol == null) {
            return false;
        }

        // This test comes before the option test, so futures options always take the last-based
        // path, whatever isOptionSymbol says for them.
        if (SymbolUtil.isFuturesOptionSymbol(symbol)) {
            return false;
        }

        // Options, forex pairs and conversion rates are priced from the bid/ask midpoint.
        return SymbolUtil.isOptionSymbol(symbol)
                || ForexSymbolUtil.isForexSymbol(symbol)
                || ForexSymbolUtil.isConversionRateSymbol(symbol);
    }

    protected static double calculateBasingOnLast(double last, double bid, double ask, double strike,
                                                  double underlyingPrice, String symbol, boolean europeanOption,
                                                  double underlyingFactor, String additionalUnderlyings) {
        return LastMarkPriceCalculator.calculate(last, bid, ask, strike, underlyingPrice,
                symbol, europeanOption, underlyingFactor, additionalUnderlyings);
    }

    protected static double calculateBasingOnMiddleAskBid(double bid, double ask, double strike, double underlyingPrice,
                                                          String symbol, boolean europeanOption,
                                                          double underlyingFactor, String additionalUnderlyings) {
        return MiddleAskBidMarkPriceCalculator.calculate(bid, ask, strike, underlyingPrice, symbol, europeanOption,
                underlyingFactor, additionalUnderlyings);

    }
}
