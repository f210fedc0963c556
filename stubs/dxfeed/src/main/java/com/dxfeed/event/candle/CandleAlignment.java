/*
 * Stands in for the dxFeed API enum com.dxfeed.event.candle.CandleAlignment, which no registry
 * serves: written from the client's calls.
 */
package com.dxfeed.event.candle;

import com.dxfeed.event.market.MarketEventSymbols;

/**
 * Where candles start: at midnight or at the start of the trading session. Kept in a symbol
 * under the attribute key "a", as in {@code IBM{=h,a=s}}.
 */
public enum CandleAlignment {
    MIDNIGHT("m"),
    SESSION("s");

    /**
     * The alignment a symbol without the attribute has.
     */
    public static final CandleAlignment DEFAULT = MIDNIGHT;

    /**
     * The attribute key of the alignment.
     */
    public static final String ATTRIBUTE_KEY = "a";

    private final String code;

    CandleAlignment(String code) {
        this.code = code;
    }

    /**
     * Finds the alignment by its code or its name, in any case.
     *
     * @throws IllegalArgumentException when none matches
     */
    public static CandleAlignment parse(String s) {
        for (CandleAlignment alignment : values())
            if (alignment.code.equalsIgnoreCase(s) || alignment.name().equalsIgnoreCase(s))
                return alignment;
        throw new IllegalArgumentException("Unknown candle alignment: " + s);
    }

    /**
     * Returns the alignment set in the symbol, or {@link #DEFAULT} when it has none.
     */
    public static CandleAlignment getAttributeForSymbol(String symbol) {
        String s = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        return s == null ? DEFAULT : parse(s);
    }

    /**
     * Returns the symbol with this alignment set; {@link #DEFAULT} removes the attribute.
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
