/*
 * Stands in for the dxFeed API class com.dxfeed.event.candle.CandleSymbol, which no registry
 * serves: written from the client's calls.
 */
package com.dxfeed.event.candle;

import com.dxfeed.event.market.MarketEventSymbols;

/**
 * A symbol of candle events: a base symbol with candle attributes.
 */
public final class CandleSymbol {
    private final String symbol;
    private final String baseSymbol;
    private final CandlePrice price;
    private final CandlePeriod period;

    private CandleSymbol(String symbol) {
        this.symbol = symbol;
        this.baseSymbol = MarketEventSymbols.getBaseSymbol(symbol);
        this.price = CandlePrice.getAttributeForSymbol(symbol);
        this.period = CandlePeriod.getAttributeForSymbol(symbol);
    }

    /**
     * Returns the candle symbol of the text form, such as {@code IBM{=5m,price=bid}}.
     *
     * @throws IllegalArgumentException when an attribute is not valid
     */
    public static CandleSymbol valueOf(String symbol) {
        return new CandleSymbol(symbol);
    }

    /**
     * Returns the candle symbol of the text form with the period set in it.
     */
    public static CandleSymbol valueOf(String symbol, CandlePeriod period) {
        return new CandleSymbol(period.changeAttributeForSymbol(symbol));
    }

    /**
     * Returns the symbol without its attributes.
     */
    public String getBaseSymbol() {
        return baseSymbol;
    }

    public CandlePrice getPrice() {
        return price;
    }

    public CandlePeriod getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
