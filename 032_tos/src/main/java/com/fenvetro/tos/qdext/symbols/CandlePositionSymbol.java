package com.fenvetro.tos.qdext.symbols;

import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleSymbolAttribute;
import com.dxfeed.event.market.MarketEventSymbols;

import java.util.Objects;

/**
 * Optional attribute for specifying candle symbol with an explicitly defined position symbol.
 * <p>
 * Position symbol can be changed or unset using {@link #changeAttributeForSymbol(String)} with {@link #DEFAULT} or
 * {@link #EMPTY} values.
 * <p>
 * Note: this attribute is not part of {@link CandleSymbol}, so {@link #checkInAttributeImpl(CandleSymbol)}
 * always throws {@link UnsupportedOperationException}.
 */
public class CandlePositionSymbol implements CandleSymbolAttribute<CandlePositionSymbol> {
    /**
     * The wildcard symbol (used to defined {@link #isAggregation()} flag).
     */
    public static final String WILDCARD = "*";
    /**
     * The attribute key assigned by default to the {@code CandlePositionSymbol}.
     *
     * @see #getAttributeForSymbol(String)
     */
    public static final String ATTRIBUTE_KEY = "symbol";
    /**
     * The constant that represents an empty {@code position-attribute} of candle symbol, associated with {@link #ATTRIBUTE_KEY}.
     *
     * @see #getAttributeForSymbol(String)
     */
    public static final CandlePositionSymbol EMPTY = new CandlePositionSymbol(null, false);

    /**
     * The constant that represents a default (or absent) {@code position-attribute} of candle symbol, associated with {@link #ATTRIBUTE_KEY}.
     *
     * @see #getAttributeForSymbol(String)
     */
    public static final CandlePositionSymbol DEFAULT = EMPTY;

    private final String symbol;
    private final boolean isAggregation;

    /**
     * Private, so instances come only from the constants, valueOf and parse.
     */
    private CandlePositionSymbol(String symbol, boolean isAggregation) {
        this.symbol = symbol;
        this.isAggregation = isAggregation;
    }

    /**
     * Returns position symbol
     */
    public String getSymbol() {
        // Null for EMPTY (and so for DEFAULT).
        return symbol;
    }
    /**
     * Returns {@code true} for an aggregated position symbol, i.e. one written with a trailing {@link #WILDCARD}.
     *
     * @see #getSymbol()
     */
    public boolean isAggregation() {
        return isAggregation;
    }

    @Override
    public String toString() {
        // Non-empty values print in the form parse reads back, for example "ABC" with aggregation
        // becomes "ABC*".
        return this == EMPTY ? "<EMPTY>" : symbol + (isAggregation ? WILDCARD : "");
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CandlePositionSymbol &&
                Objects.equals(symbol, ((CandlePositionSymbol)o).symbol) &&
                isAggregation == ((CandlePositionSymbol)o).isAggregation;
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, isAggregation);
    }

    @Override
    public String changeAttributeForSymbol(String symbol) {
        // DEFAULT is the same object as EMPTY, so EMPTY also removes the attribute instead of
        // writing "<EMPTY>".
        return this == DEFAULT ?
                // remove the entire "symbol"  attribute
                MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY) :
                // change the existing or add a new "symbol" attribute
                MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, toString());
    }

    @Override
    public void checkInAttributeImpl(CandleSymbol symbol) {
        throw new UnsupportedOperationException("this attribute is not part of CandleSymbol");
    }

    /**
     * Creates a new position symbol with the specified values
     */
    public static CandlePositionSymbol valueOf(String symbol, boolean isAggregation) {
        // Null or empty symbols collapse to EMPTY whatever isAggregation is, so valueOf("", true)
        // drops the flag.
        if (symbol == null || symbol.isEmpty()) {
            return EMPTY;
        }
        return new CandlePositionSymbol(symbol, isAggregation);
    }

    /**
     * Extracts a {@code position-attribute} from the passed candle {@code symbol}.
     * Returns the {@link #DEFAULT} value for the attributes not set to {@code symbol}.
     */
    public static CandlePositionSymbol getAttributeForSymbol(String symbol) {
        String string = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        // Key absent gives DEFAULT. Key present with an empty value also gives EMPTY, which is the
        // same object.
        return string == null ? DEFAULT : parse(string);
    }

    private static CandlePositionSymbol parse(String string) {
        if (string.isEmpty()) {
            return EMPTY;
        } else if (string.endsWith(WILDCARD)) {
            // Strips one trailing wildcard. "*" alone gives an empty symbol with aggregation set,
            // which does not equal EMPTY.
            String symbol = string.substring(0, string.length() - WILDCARD.length());
            return new CandlePositionSymbol(symbol, true);
        } else {
            return new CandlePositionSymbol(string, false);
        }
    }
}
