package com.fenvetro.toschart.news;

import com.dxfeed.event.market.MarketEventSymbols;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * News symbol
 * Available attributes:
 *        s - news sources
 *        t - article type
 *            b - Articles and videos
 *            a - Articles
 *            v - Videos
 *        c - count of news items
 *            Example: 50
 *        k - keywords
 *            Example: tesla;stock;earning
 */
public class NewsSymbol implements Serializable {
    private static final long serialVersionUID = 0L;
    
    private static final String ANY = "any";

    /**
     * The only serialized state. It is stored normalized, and equals and hashCode rely on that.
     */
    private final String symbol;
    private transient String baseSymbol;

    /**
     * Package-private so each attribute's checkInAttribute can assign its own field; null means
     * not yet set.
     */
    transient NewsCountAttribute count;
    transient NewsSourcesAttribute sources;
    transient NewsType type;
    transient NewsKeywordsAttribute keywords;

    private NewsSymbol(String symbol) {
        this.symbol = normalize(symbol);
        initTransientFields();
    }

    /**
     * Order matters. Passed attributes are written into the string, then it is normalized, then
     * they are checked in, so initTransientFields parses only the kinds not passed. Two attributes
     * of the same kind throw IllegalStateException.
     */
    private NewsSymbol(String symbol, NewsSymbolAttribute... attributes) {
        this.symbol = normalize(changeAttributes(symbol, attributes));
        for (NewsSymbolAttribute attribute : attributes) {
            attribute.checkInAttribute(this);
        }
        initTransientFields();
    }

    /**
     * Create news symbol. If symbol is empty, "any" symbol will be created
     * @param symbol String symbol
     * @return NewsSymbol
     */
    public static NewsSymbol valueOf(String symbol) {
        // Null and empty both give the "any" symbol.
        return symbol == null || symbol.isEmpty() ? createAnySymbol() : new NewsSymbol(symbol);
    }

    /**
     * Create news symbol. If symbol is empty, "any" symbol will be created
     * @param symbol      String symbol
     * @param attributes News symbol attributes
     * @return NewsSymbol
     */
    public static NewsSymbol valueOf(String symbol, NewsSymbolAttribute... attributes) {
        return symbol == null || symbol.isEmpty() ?
               createAnySymbol(attributes) : new NewsSymbol(symbol, attributes);
    }

    /**
     * Create "any" symbol
     * @return "any" symbol
     */
    public static NewsSymbol createAnySymbol(NewsSymbolAttribute... attributes) {
        return new NewsSymbol(ANY, attributes);
    }

    /**
     * Get base symbol
     * @return String
     */
    public String getBaseSymbol() {
        return baseSymbol;
    }

    /**
     * Get count
     * @return NewsCountAttribute
     */
    public NewsCountAttribute getCount() {
        return count;
    }

    /**
     * Get keywords
     * @return NewsKeywordsAttribute
     */
    public NewsKeywordsAttribute getKeywords() {
        return keywords;
    }

    /**
     * Get type
     * @return NewsType
     */
    public NewsType getType() {
        return type;
    }

    /**
     * Get sources
     * @return NewsSourcesAttribute
     */
    public NewsSourcesAttribute getSources() {
        return sources;
    }

    /**
     * Check, is this symbol "any" symbol or not
     * @return Boolean
     */
    public boolean isAnySymbol() {
        // Compares only the base symbol, so "any" with attributes still counts.
        return ANY.equals(baseSymbol);
    }

    @Override public String toString() {
        return symbol;
    }

    @Override public boolean equals(Object o) {
        // Both strings are normalized, so a symbol with count 100 equals the same symbol with no
        // count, because the default is removed.
        return this == o || o instanceof NewsSymbol && symbol.equals(((NewsSymbol)o).symbol);
    }

    @Override public int hashCode() {
        return symbol.hashCode();
    }

    /**
     * Get passed attributes and change value in passed symbol string
     * @param symbol News symbol string
     * @param attributes Attributes
     * @return Updated symbol string
     */
    private static String changeAttributes(String symbol, NewsSymbolAttribute... attributes) {
        for (NewsSymbolAttribute attribute : attributes) {
            symbol = attribute.changeAttributeForSymbol(symbol);
        }
        return symbol;
    }

    /**
     * Unpack and pack news symbol for validate format in all attributes
     * @param symbol News symbol string for normalization
     * @return Normalized news symbol string
     */
    private static String normalize(String symbol) {
        // Each step touches only its own key. A value that cannot be parsed stays in the string as
        // it was.
        symbol = NewsSourcesAttribute.normalizeAttributeForSymbol(symbol);
        symbol = NewsType.normalizeAttributeForSymbol(symbol);
        symbol = NewsKeywordsAttribute.normalizeAttributeForSymbol(symbol);
        symbol = NewsCountAttribute.normalizeAttributeForSymbol(symbol);
        return symbol;
    }

    /**
     * Calculate and init all transient fields
     */
    private void initTransientFields() {
        // Fields set by checkInAttribute are kept. A count, type or source value left invalid by
        // normalize makes its parse here throw, so construction fails.
        baseSymbol = MarketEventSymbols.getBaseSymbol(symbol);
        if (count == null) {
            count = NewsCountAttribute.getAttributeForSymbol(symbol);
        }
        if (type == null) {
            type = NewsType.getAttributeForSymbol(symbol);
        }
        if (keywords == null) {
            keywords = NewsKeywordsAttribute.getAttributeForSymbol(symbol);
        }
        if (sources == null) {
            sources = NewsSourcesAttribute.getAttributeForSymbol(symbol);
        }
    }

    /**
     * Custom deserialization method for recalculate transient fields after deserialization
     * @param in ObjectInputStream
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient fields are null after default reading and must be rebuilt from the string.
        initTransientFields();
    }
}
