/*
 * Looks up dxFeed quote, trade, theo price and summary events by symbol. VOID is the no-data
 * implementation. Each of its lookups returns a fresh event made by a matching static create
 * method. Those methods set every price field they touch to NaN, so a caller can tell a missing
 * price from a real zero. Fields they do not set keep the defaults of the event constructor.
 */
package com.fenvetro.tos.live;

import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Summary;
import com.dxfeed.event.market.Trade;
import com.dxfeed.event.option.TheoPrice;

/**
 * Unifies access to quote, trade, theo price and summary events.
 */
public interface PriceInfoProvider {

    /**
     * VOID never returns null and builds a new event on each call, so one caller's changes do not
     * reach later callers.
     */
    public static final PriceInfoProvider VOID = new PriceInfoProvider() {
        @Override
        public Quote getQuote(String symbol) {
            return createQuoteObject(symbol);
        }

        @Override
        public Trade getTrade(String symbol) {
            return createTradeObject(symbol);
        }

        @Override
        public TheoPrice getTheoPrice(String symbol) {
            return createTheoPriceObject(symbol);
        }

        @Override
        public Summary getSummary(String symbol) {
            return createSummaryObject(symbol);
        }
    };


    public Quote getQuote(String symbol);

    public Trade getTrade(String symbol);

    public TheoPrice getTheoPrice(String symbol);

    public Summary getSummary(String symbol);

    /**
     * Only bid and ask become NaN; sizes and times stay as constructed.
     */
    public static Quote createQuoteObject(String symbol) {
        Quote quote = new Quote(symbol);
        quote.setAskPrice(Double.NaN);
        quote.setBidPrice(Double.NaN);
        return quote;
    }

    public static Trade createTradeObject(String symbol) {
        Trade trade = new Trade(symbol);
        trade.setPrice(Double.NaN);
        return trade;
    }

    /**
     * Six fields are set to NaN; any other field keeps its constructor default.
     */
    public static TheoPrice createTheoPriceObject(String symbol) {
        TheoPrice theoPrice = new TheoPrice(symbol);
        theoPrice.setUnderlyingPrice(Double.NaN);
        theoPrice.setInterest(Double.NaN);
        theoPrice.setGamma(Double.NaN);
        theoPrice.setDelta(Double.NaN);
        theoPrice.setDividend(Double.NaN);
        theoPrice.setPrice(Double.NaN);
        return theoPrice;
    }

    /**
     * Only the four day prices are set to NaN.
     */
    public static Summary createSummaryObject(String symbol) {
        Summary summary = new Summary(symbol);
        summary.setDayOpenPrice(Double.NaN);
        summary.setDayHighPrice(Double.NaN);
        summary.setDayLowPrice(Double.NaN);
        summary.setDayClosePrice(Double.NaN);
        return summary;
    }

}
