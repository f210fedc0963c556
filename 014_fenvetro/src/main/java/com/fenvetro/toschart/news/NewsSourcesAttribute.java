package com.fenvetro.toschart.news;

import com.fenvetro.tos.chartdata.NewsSource;
import com.dxfeed.event.market.MarketEventSymbols;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Sources attribute for news chart
 */
public class NewsSourcesAttribute implements NewsSymbolAttribute {
    private static final String ATTRIBUTE_KEY = "s";

    public static final NewsSourcesAttribute EMPTY = new NewsSourcesAttribute(EnumSet.noneOf(NewsSource.class));

    public static final NewsSourcesAttribute DEFAULT = EMPTY;

    /**
     * An EnumSet collapses duplicates and iterates in NewsSource declaration order, so toString is
     * the same whatever order sources were given in.
     */
    private final EnumSet<NewsSource> sources;

    private final Set<NewsSource> unmodifiableSources;

    public static NewsSourcesAttribute valueOf(@NotNull Collection<NewsSource> sources) {
        // Needed before the constructor: EnumSet.copyOf throws IllegalArgumentException on an
        // empty collection that is not an EnumSet. Empty input gives the shared EMPTY, which is
        // DEFAULT.
        if (sources.isEmpty())
            return EMPTY;
        return sources.equals(DEFAULT.sources) ? DEFAULT : new NewsSourcesAttribute(sources);
    }

    public static NewsSourcesAttribute valueOf(NewsSource... sources) {
        return valueOf(Arrays.asList(sources));
    }

    /**
     * Create NewsSourcesAttribute
     * @param sources News sources
     */
    private NewsSourcesAttribute(Collection<NewsSource> sources) {
        this.sources = EnumSet.copyOf(sources);
        // Read-only view over the private copy; getValue hands this out so callers cannot change
        // the set.
        unmodifiableSources = Collections.unmodifiableSet(this.sources);
    }

    /**
     * Get news sources
     * @return News sources
     */
    @NotNull public Set<NewsSource> getValue() {
        return unmodifiableSources;
    }

    @Override public String changeAttributeForSymbol(String symbol) {
        return this == DEFAULT ? MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY) :
               MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, toString());
    }

    @Override public void checkInAttribute(NewsSymbol newsSymbol) {
        if (newsSymbol.sources != null)
            throw new IllegalStateException("Already initialized");
        newsSymbol.sources = this;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NewsSourcesAttribute that = (NewsSourcesAttribute) o;
        return sources.equals(that.sources);
    }

    @Override public int hashCode() {
        return sources.hashCode();
    }

    @Override public String toString() {
        // Constant names joined with VALUES_SEPARATOR in declaration order; EMPTY gives an empty
        // string.
        return sources.stream().map(Enum::name).collect(Collectors.joining(VALUES_SEPARATOR));
    }

    /**
     * Get news sources from passed symbol string. If it not set, returns DEFAULT
     * @param symbol News symbol string
     * @return NewsSourcesAttribute
     */
    public static NewsSourcesAttribute getAttributeForSymbol(String symbol) {
        String attributeValue = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        return attributeValue == null ? DEFAULT : parse(attributeValue);
    }

    /**
     * Create NewsSourcesAttribute from parsed string
     * @param s String in NewsSourcesAttribute.toString() format
     * @return NewsSourcesAttribute
     */
    public static NewsSourcesAttribute parse(String s) {
        // Each piece must be an exact constant name. NewsSource.valueOf throws
        // IllegalArgumentException for any other, so one unknown name fails the whole parse. Blank
        // pieces are skipped, so "" or ";" gives EMPTY.
        EnumSet<NewsSource> sources = Arrays.stream(s.split(VALUES_SEPARATOR))
            .map(String::trim)
            .filter(src -> !src.isEmpty())
            .map(NewsSource::valueOf)
            .collect(Collectors.toCollection(() -> EnumSet.noneOf(NewsSource.class)));
        return valueOf(sources);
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
            // An unknown source name is caught below and leaves the symbol unchanged.
            NewsSourcesAttribute other = NewsSourcesAttribute.parse(attributeValue);
            if (other == DEFAULT)
                return MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY);
            return MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, other.toString());
        } catch (IllegalArgumentException e) {
            return symbol;
        }
    }
}
