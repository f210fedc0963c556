package com.fenvetro.toschart.news;

import com.dxfeed.event.market.MarketEventSymbols;

import java.util.HashMap;
import java.util.Map;

/**
 * News type attribute
 */
public enum NewsType implements NewsSymbolAttribute {
    ARTICLE("a"),
    VIDEO("v"),
    /**
     * Codes are matched case-sensitively by parse. BOTH is the default, so its code is removed
     * from normalized symbols.
     */
    BOTH("b");

    private final String code;

    public static final String ATTRIBUTE_KEY = "t";

    public static final NewsType DEFAULT = BOTH;

    /**
     * Initialize news type
     * @param code Code
     */
    NewsType(String code) {
        this.code = code;
    }

    /**
     * Get code
     * @return Code
     */
    public String getCode() {
        return code;
    }

    @Override public String changeAttributeForSymbol(String symbol) {
        // The default BOTH is written by removing the key.
        return this == DEFAULT ? MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY) : 
               MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, getCode());
    }

    @Override public void checkInAttribute(NewsSymbol newsSymbol) {
        if (newsSymbol.type != null)
            throw new IllegalStateException("Already initialized");
        newsSymbol.type = this;
    }

    /**
     * Get news type from passed symbol string. If it not set, returns DEFAULT
     * @param symbol News symbol string
     * @return NewsType
     */
    public static NewsType getAttributeForSymbol(String symbol) {
        String attributeValue = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        return attributeValue == null ? DEFAULT : parse(attributeValue);
    }

    /**
     * Filled in a static block, not the constructor, because enum constructors may not read
     * non-constant static fields. All constants exist before this block runs.
     */
    private static final Map<String, NewsType> CODE_TO_TYPE = new HashMap<>();

    static {
        for (NewsType type : values()) {
            CODE_TO_TYPE.put(type.getCode(), type);
        }
    }

    /**
     * Create NewsType with news type described by parsed string
     * @param s News type code
     * @return NewsType
     */
    public static NewsType parse(String s) {
        // Surrounding spaces are trimmed. An unknown code throws IllegalArgumentException, which
        // normalizeAttributeForSymbol catches.
        NewsType result = CODE_TO_TYPE.get(s.trim());
        if (result == null)
            throw new IllegalArgumentException("Unknown news type: " + s);
        return result;
    }

    /**
     * Normalize attribute in passed symbol: default value is removed, other values are rewritten in canonical form.
     * Symbol is returned unchanged if attribute is absent or in wrong format
     * @param symbol News symbol string
     * @return News symbol string with normalized attribute
     */
    public static String normalizeAttributeForSymbol(String symbol) {
        String attributeValue = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        if (attributeValue == null)
            return symbol;
        try {
            NewsType other = NewsType.parse(attributeValue);
            if (other == DEFAULT)
                return MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY);
            return MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, other.getCode());
        } catch (IllegalArgumentException e) {
            return symbol;
        }
    }
}
