package com.fenvetro.toschart.news;

import com.dxfeed.event.market.MarketEventSymbols;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Keywords symbol attribute for news chart
 */
public class NewsKeywordsAttribute implements NewsSymbolAttribute {
    public static final NewsKeywordsAttribute EMPTY = new NewsKeywordsAttribute(Collections.emptyList());

    public static final NewsKeywordsAttribute DEFAULT = EMPTY;

    private static final String ATTRIBUTE_KEY = "k";
    
    private static final String COMMA_ESCAPE_CHAR = "_";

    private final List<String> keywords;

    public static NewsKeywordsAttribute valueOf(@NotNull String... keywords) {
        return valueOf(Arrays.asList(keywords));
    }

    /**
     * Create NewsKeywordsAttribute with keywords
     * @param keywords Keywords
     */
    public static NewsKeywordsAttribute valueOf(@NotNull Collection<String> keywords) {
        // Trims, drops blanks, sorts and removes duplicates, so lists that differ only in order,
        // spacing or repeats give equal attributes and the same string. Example: " tesla",
        // "stock", "tesla", "" gives [stock, tesla].
        List<String> result = keywords.stream()
            .map(String::trim)
            .filter(s -> !s.isEmpty())
            .sorted()
            .distinct()
            .collect(Collectors.toList());
        // Input with no non-blank keywords returns the shared EMPTY, which is also DEFAULT, so
        // identity checks against DEFAULT work.
        if (result.isEmpty())
            return EMPTY;
        if (result.size() == DEFAULT.getValue().size() && result.equals(DEFAULT.getValue()))
            return DEFAULT;
        return new NewsKeywordsAttribute(result);
    }

    /**
     * Create NewsKeywordsAttribute
     * @param keywords Keywords
     */
    private NewsKeywordsAttribute(List<String> keywords) {
        // Wrapped read-only, so callers of getValue cannot change the list.
        this.keywords = Collections.unmodifiableList(keywords);
    }

    /**
     * Get keywords
     * @return String keywords
     */
    public List<String> getValue() {
        return keywords;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NewsKeywordsAttribute that = (NewsKeywordsAttribute) o;
        return keywords.equals(that.keywords);
    }

    @Override public int hashCode() {
        return keywords.hashCode();
    }

    @Override public String toString() {
        // Commas inside a keyword are written as "_" so the value holds no comma. Example:
        // keywords "a,b" and "c" give "a_b;c".
        return keywords.stream().map(k -> k.replace(",", COMMA_ESCAPE_CHAR)).collect(Collectors.joining(VALUES_SEPARATOR));
    }

    @Override public String changeAttributeForSymbol(String symbol) {
        return this == DEFAULT ? MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY) : 
               MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, toString());
    }

    @Override public void checkInAttribute(NewsSymbol newsSymbol) {
        if (newsSymbol.keywords != null)
            throw new IllegalStateException("Keywords is already initialized");
        newsSymbol.keywords = this;
    }

    /**
     * Create NewsKeywordsAttribute from parsed string
     * @param s String in NewsKeywordsAttribute.toString() format
     * @return Keywords attribute
     */
    public static NewsKeywordsAttribute parse(String s) {
        // Every "_" is turned back into a comma before splitting. Empty pieces, as from ";;", are
        // dropped by valueOf.
        s = s.replace(COMMA_ESCAPE_CHAR, ",");
        return valueOf(s.split(VALUES_SEPARATOR));
    }

    /**
     * Get news keywords from passed symbol string. If it not set, returns DEFAULT
     * @param symbol News symbol string
     * @return NewsKeywordsAttribute
     */
    public static NewsKeywordsAttribute getAttributeForSymbol(String symbol) {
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
            NewsKeywordsAttribute other = NewsKeywordsAttribute.parse(attributeValue);
            // A blank or separator-only value gives DEFAULT, so the key is removed.
            if (other == DEFAULT)
                return MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY);
            return MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, other.toString());
        } catch (IllegalArgumentException e) {
            return symbol;
        }
    }
}
