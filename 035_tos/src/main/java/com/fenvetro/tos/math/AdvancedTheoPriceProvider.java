package com.fenvetro.tos.math;

import com.fenvetro.dxprice.repeater.client.GlobalSettings;
import com.fenvetro.dxprice.repeater.client.QuoteAndTrade;
import com.fenvetro.dxprice.repeater.client.TheoPrice;
import com.fenvetro.dxprice.repeater.client.TheoPriceProvider;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.live.TimingContext;
import com.dxfeed.glossary.PriceIncrements;

public class AdvancedTheoPriceProvider {
    private static final int SIGNIFICANT_DIGITS_PRECISION = 3;
    private static final int MAX_TOTAL_PRECISION = 7;
    private static final TheoPriceProvider THEO_PRICE_PROVIDER = new TheoPriceProvider(GlobalSettings.INSTANCE);

    private AdvancedTheoPriceProvider() {
    }

    /**
     * Get the option price (based on price levels) similar to TheoPriceProvider.getOptionPrice, but take bid&ask into consideration
     *
     * @param instrument is instrument, for which price needs to be calculated. The price may be cut to the [bid; ask] range from QuoteAndTrade
     * @param timingContext is timing context
     * @param theoPrice theo price parameters
     * @param quoteAndTrade to provide last/bid/ask spot prices
     * @param coercedStrikeCalculator coercedStrikeCalculator
     * @param newUndPrice new TTSBS und price
     */
    public static double getOptionPrice(Instrument instrument, TimingContext timingContext, TheoPrice theoPrice,
        QuoteAndTrade quoteAndTrade, CoercedStrikeCalculator coercedStrikeCalculator, double newUndPrice)
    {
        if (instrument == null) {
            return Double.NaN;
        }
        // For example, an underlying factor of 100 gives 0.01. A factor of zero gives Infinity.
        double coercedCoeff = 1.0 / instrument.getUnderlyingFactor();
        double unroundedPrice =
            THEO_PRICE_PROVIDER.getOptionPrice(theoPrice, quoteAndTrade, newUndPrice,
                instrument.getCoercedStrike(coercedStrikeCalculator), coercedCoeff,
                instrument.getOptionType() == OptionType.PUT);

        // The price is cut before rounding, so the rounded result can differ slightly from the
        // exact bid or ask.
        unroundedPrice = cutByBidAsk(instrument, timingContext, quoteAndTrade, unroundedPrice);

        if (instrument.isFutureOption()) {
            return roundFuturesOptionPrice(unroundedPrice, instrument);
        } else {
            return roundEquityOptionPrice(unroundedPrice);
        }
    }

    private static double cutByBidAsk(Instrument instrument, TimingContext timingContext, QuoteAndTrade quoteAndTrade,
        double price)
    {
        // The price is cut to the [bid; ask] range only for future options and for options trading now,
        // and only when the quote spread is not inverted (bid <= ask, unless one of the sizes is zero).
        boolean shouldCalculatePriceWithoutSpread;
        shouldCalculatePriceWithoutSpread =
            instrument.isFutureOption() || instrument.isOption() && instrument.isTradingNow(timingContext);

        if (shouldCalculatePriceWithoutSpread && quoteSpreadCorrect(quoteAndTrade)) {
            // A zero size means that side of the quote is ignored. For example, with bid 1.20
            // (size 10), ask 1.30 (size 0) and price 1.50, the price stays 1.50.
            if (quoteAndTrade.getBidSize() != 0 && price < quoteAndTrade.getBid()) {
                price = quoteAndTrade.getBid();
            } else if (quoteAndTrade.getAskSize() != 0 && price > quoteAndTrade.getAsk()) {
                price = quoteAndTrade.getAsk();
            }
        }
        return price;
    }

    /**
     * The spread also counts as correct when bid or ask is NaN, because any comparison with NaN is
     * false.
     */
    private static boolean quoteSpreadCorrect(QuoteAndTrade quoteAndTrade) {
        return quoteAndTrade.getBidSize() == 0 || quoteAndTrade.getAskSize() == 0 ||
            !(quoteAndTrade.getBid() > quoteAndTrade.getAsk());
    }

    /**
     * Only prices whose absolute value is below 1 by TosMath.compare are rounded. NaN is never
     * rounded.
     */
    public static boolean isEquityOptionPriceRoundingRequired(double price) {
        return !Double.isNaN(price) && TosMath.compare(Math.abs(price), 1) < 0;
    }

    private static double roundFuturesOptionPrice(double unroundedPrice, Instrument instrument) {
        PriceIncrements priceIncrements = instrument.getPriceIncrements();
        if (priceIncrements == null) {
            return Double.NaN;
        }
        double roundedPrice = priceIncrements.roundPrice(unroundedPrice);
        // Don't allow to have zero prices for options
        if (TosMath.equals(roundedPrice, 0)) {
            // A price that rounds to zero becomes one price increment.
            roundedPrice = priceIncrements.getPriceIncrement();
        }
        return roundedPrice;
    }

    private static double roundEquityOptionPrice(double unroundedPrice) {
        if (!isEquityOptionPriceRoundingRequired(unroundedPrice)) {
            return unroundedPrice;
        }
        // Rounds to three significant digits, capped by MAX_TOTAL_PRECISION. Prices of 1 or more
        // are returned as they are.
        return TosMathHelper.roundSignificantDigits(unroundedPrice, SIGNIFICANT_DIGITS_PRECISION, MAX_TOTAL_PRECISION);
    }


}
