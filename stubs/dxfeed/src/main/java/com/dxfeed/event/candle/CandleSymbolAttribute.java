/*
 * Stands in for the dxFeed API interface com.dxfeed.event.candle.CandleSymbolAttribute, which no
 * registry serves: written from the client's calls.
 */
package com.dxfeed.event.candle;

/**
 * An attribute of a candle symbol, kept in the symbol's attribute list.
 *
 * @param <A> the attribute type
 */
public interface CandleSymbolAttribute<A> {
    /**
     * Returns the symbol with this attribute set in it.
     */
    String changeAttributeForSymbol(String symbol);

    /**
     * Sets this attribute in the candle symbol.
     */
    void checkInAttributeImpl(CandleSymbol candleSymbol);
}
