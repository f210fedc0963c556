package com.fenvetro.toschart.news;

import com.dxfeed.event.market.MarketEventSymbols;

/**
 * MaxItems symbol attribute for news chart
 */
public class NewsCountAttribute implements NewsSymbolAttribute {
    /**
     * Default news count value
     */
    public static final int DEFAULT_VALUE = 100;
    /**
     * Max value
     */
    public static final int MAX_VALUE = 300;

    /**
     * Shared instance; valueOf returns it for DEFAULT_VALUE, so this == DEFAULT also holds for
     * counts built from parsed strings.
     */
    public static final NewsCountAttribute DEFAULT = new NewsCountAttribute(DEFAULT_VALUE);

    public static final NewsCountAttribute MAX = new NewsCountAttribute(MAX_VALUE);

    public static final String ATTRIBUTE_KEY = "c";
    private final int value;

    /**
     * Returns the shared DEFAULT and MAX instances for their values, so identity checks such as
     * this == DEFAULT hold for any count made here.
     */
    public static NewsCountAttribute valueOf(int value) {
        if (value == DEFAULT_VALUE)
            return DEFAULT;
        if (value == MAX_VALUE)
            return MAX;
        return new NewsCountAttribute(value);
    }

    /**
     * Create NewsCountAttribute with passed value
     * @param value Value
     */
    private NewsCountAttribute(int value) {
        // Zero and negative counts throw IllegalArgumentException.
        if (value <= 0)
            throw new IllegalArgumentException("Incorrect news count value: " + value);
        this.value = value;
    }

    /**
     * Get value
     * @return Value
     */
    public int getValue() {
        return value;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NewsCountAttribute newsCountAttribute = (NewsCountAttribute) o;
        return value == newsCountAttribute.value;
    }

    @Override public int hashCode() {
        return value;
    }

    @Override public String toString() {
        return Integer.toString(value);
    }

    /**
     * Create NewsCountAttribute with count from parsed string
     * @param s String in NewsCountAttribute.toString() format
     * @return Count attribute
     */
    public static NewsCountAttribute parse(String s) {
        // Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException,
        // so a malformed string and a non-positive number fail the same way.
        return valueOf(Integer.parseInt(s));
    }

    @Override public String changeAttributeForSymbol(String symbol) {
        // The default count is written by removing the key, so each value has one string form.
        return this == DEFAULT ? MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY) : 
               MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, toString());
    }

    @Override public void checkInAttribute(NewsSymbol newsSymbol) {
        // A second count attribute passed to the same NewsSymbol ends here with
        // IllegalStateException.
        if (newsSymbol.count != null)
            throw new IllegalStateException("Count is already initialized");
        newsSymbol.count = this;
    }

    /**
     * Get news count from passed symbol string. If it not set, returns DEFAULT
     * @param symbol News symbol string
     * @return NewsCountAttribute
     */
    public static NewsCountAttribute getAttributeForSymbol(String symbol) {
        String attributeValue = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        return attributeValue == null ? DEFAULT : parse(attributeValue);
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
            // Example: "050" is rewritten as "50", and "100" removes the key. Both kinds of
            // failure from parse leave the symbol as it was.
            NewsCountAttribute other = NewsCountAttribute.parse(attributeValue);
            if (other == DEFAULT)
                return MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY);
            return MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, other.toString());
        } catch (IllegalArgumentException e) {
            return symbol;
        }
    }
}
