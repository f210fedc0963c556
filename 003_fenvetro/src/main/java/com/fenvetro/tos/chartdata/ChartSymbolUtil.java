package com.fenvetro.tos.chartdata;

import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.market.MarketEventSymbols;

/**
 * Reads the candle attributes of chart symbols.
 */
public class ChartSymbolUtil {
    private static final String ANY_SYMBOL = "any";

    private ChartSymbolUtil() {
    }

    /**
     * Whether the symbol's bars take in the regular trading hours only ("tho" attribute).
     */
    public static boolean isTho(String symbol) {
        return CandleSession.getAttributeForSymbol(symbol) == CandleSession.REGULAR;
    }

    /**
     * Returns the symbol that stands for every symbol in a subscription.
     */
    public static String createAnySymbol() {
        return ANY_SYMBOL;
    }

    /**
     * Whether the symbol, with or without attributes, stands for every symbol.
     */
    public static boolean isAnySymbol(String symbol) {
        return symbol != null && ANY_SYMBOL.equals(MarketEventSymbols.getBaseSymbol(symbol));
    }
}
