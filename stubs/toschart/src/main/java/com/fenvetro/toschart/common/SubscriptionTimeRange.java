// Stand-in for the chart engine (com.fenvetro.toschart): a time range of subscribed data.
package com.fenvetro.toschart.common;

import com.dxfeed.event.market.MarketEventSymbols;

public class SubscriptionTimeRange {
    private static final String FROM = "from";
    private static final String TILL = "till";
    private static final String PRICE = "price";

    private final long fromTime;
    private final long tillTime;
    private final double price;

    /**
     * @param fromTime when the range starts
     * @param tillTime when it ends
     * @param price    the price the position was entered at
     */
    public SubscriptionTimeRange(long fromTime, long tillTime, double price) {
        this.fromTime = fromTime;
        this.tillTime = tillTime;
        this.price = price;
    }

    /**
     * The symbol with the range and price as its attributes, such as "AAPL{from=1,till=2,price=3.0}".
     */
    public String encode(String symbol) {
        String encoded = MarketEventSymbols.changeAttributeStringByKey(symbol, FROM, Long.toString(fromTime));
        encoded = MarketEventSymbols.changeAttributeStringByKey(encoded, TILL, Long.toString(tillTime));
        return MarketEventSymbols.changeAttributeStringByKey(encoded, PRICE, Double.toString(price));
    }
}
