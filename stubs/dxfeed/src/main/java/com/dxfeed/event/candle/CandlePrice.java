/*
 * Stands in for the dxFeed API enum com.dxfeed.event.candle.CandlePrice, which no registry
 * serves: written from the client's calls.
 */
package com.dxfeed.event.candle;

import com.dxfeed.event.market.MarketEventSymbols;

/**
 * Which price candles are built from: trades, bids, asks or marks. Kept in a symbol under the
 * attribute key "price", as in {@code IBM{=5m,price=bid}}.
 */
public enum CandlePrice {
    LAST("last"),
    BID("bid"),
    ASK("ask"),
    MARK("mark");

    /**
     * The price a symbol without the attribute has.
     */
    public static final CandlePrice DEFAULT = LAST;

    /**
     * The attribute key of the price.
     */
    public static final String ATTRIBUTE_KEY = "price";

    private final String code;

    CandlePrice(String code) {
        this.code = code;
    }

    /**
     * Finds the price by its code or its name, in any case.
     *
     * @throws IllegalArgumentException when none matches
     */
    public static CandlePrice parse(String s) {
        for (CandlePrice price : values())
            if (price.code.equalsIgnoreCase(s) || price.name().equalsIgnoreCase(s))
                return price;
        throw new IllegalArgumentException("Unknown candle price: " + s);
    }

    /**
     * Returns the price set in the symbol, or {@link #DEFAULT} when it has none.
     */
    public static CandlePrice getAttributeForSymbol(String symbol) {
        String s = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        return s == null ? DEFAULT : parse(s);
    }

    /**
     * Returns the symbol with this price set; {@link #DEFAULT} removes the attribute.
     */
    public String changeAttributeForSymbol(String symbol) {
        return this == DEFAULT ?
            MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY) :
            MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, code);
    }

    @Override
    public String toString() {
        return code;
    }
}
