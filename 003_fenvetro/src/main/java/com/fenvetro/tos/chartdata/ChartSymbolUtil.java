package com.fenvetro.tos.chartdata;

import com.dxfeed.event.candle.CandleSession;

/**
 * Reads the candle attributes of chart symbols.
 */
public class ChartSymbolUtil {
    private ChartSymbolUtil() {
    }

    /**
     * Whether the symbol's bars take in the regular trading hours only ("tho" attribute).
     */
    public static boolean isTho(String symbol) {
        return CandleSession.getAttributeForSymbol(symbol) == CandleSession.REGULAR;
    }
}
