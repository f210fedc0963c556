/*
 * Stands in for the dxFeed API enum com.dxfeed.event.candle.CandleSession, which no registry
 * serves: written from the client's calls.
 */
package com.dxfeed.event.candle;

import com.dxfeed.event.market.MarketEventSymbols;

/**
 * Which trading hours candles take in: all of them, or the regular session only. Kept in a
 * symbol under the attribute key "tho" (trading hours only), as in {@code IBM{=d,tho=true}}.
 */
public enum CandleSession {
    ANY("false"),
    REGULAR("true");

    /**
     * The session a symbol without the attribute has.
     */
    public static final CandleSession DEFAULT = ANY;

    /**
     * The attribute key of the session.
     */
    public static final String ATTRIBUTE_KEY = "tho";

    private final String code;

    CandleSession(String code) {
        this.code = code;
    }

    /**
     * Finds the session by its code ("true" or "false") or its name, in any case.
     *
     * @throws IllegalArgumentException when none matches
     */
    public static CandleSession parse(String s) {
        for (CandleSession session : values())
            if (session.code.equalsIgnoreCase(s) || session.name().equalsIgnoreCase(s))
                return session;
        throw new IllegalArgumentException("Unknown candle session: " + s);
    }

    /**
     * Returns the session set in the symbol, or {@link #DEFAULT} when it has none.
     */
    public static CandleSession getAttributeForSymbol(String symbol) {
        String s = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        return s == null ? DEFAULT : parse(s);
    }

    /**
     * Returns the symbol with this session set; {@link #DEFAULT} removes the attribute.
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
