/*
 * Stands in for the dxFeed API class com.dxfeed.event.candle.CandleSymbol, which no registry
 * serves: the client so far names it only as the type that a candle symbol attribute is checked
 * into, so it has no members yet.
 */
package com.dxfeed.event.candle;

/**
 * A symbol of candle events: a base symbol with candle attributes.
 */
public final class CandleSymbol {
    private CandleSymbol() {
    }
}
