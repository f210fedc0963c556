package com.fenvetro.tos.chartdata;

import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.market.MarketEventSymbols;
import com.fenvetro.tos.util.CompositeSymbol;

import java.io.Serializable;

/**
 * The symbol of a chart: a composite symbol, such as "IBM" or "2*IBM-MSFT", with the candle
 * attributes of its bars in braces, such as "IBM{=d,price=bid}". Symbols with the same text are
 * equal.
 */
public final class CompositeCandleSymbol implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String symbol;
    private final String baseSymbol;
    private final CompositeSymbol baseComposite;

    private CompositeCandleSymbol(String symbol) {
        this.symbol = symbol;
        this.baseSymbol = MarketEventSymbols.getBaseSymbol(symbol);
        this.baseComposite = CompositeSymbol.parseSymbol(baseSymbol);
    }

    /**
     * Parses the text of a chart symbol.
     *
     * @throws IllegalArgumentException when the composite part is not valid
     */
    public static CompositeCandleSymbol parseComposite(String symbol) {
        if (symbol == null)
            throw new NullPointerException("symbol");
        return new CompositeCandleSymbol(symbol);
    }

    /**
     * Returns the symbol without its candle attributes.
     */
    public String getBaseSymbol() {
        return baseSymbol;
    }

    /**
     * Returns the composite of the symbol without its candle attributes.
     */
    public CompositeSymbol getBaseComposite() {
        return baseComposite;
    }

    /**
     * Returns the whole text, attributes included, as a candle symbol.
     */
    public CandleSymbol getFullSymbol() {
        return CandleSymbol.valueOf(symbol);
    }

    /**
     * Whether the symbol is a single symbol of weight 1, not a composite.
     */
    public boolean isSingular() {
        return baseComposite.isSingular();
    }

    public int getComponentCount() {
        return baseComposite.getComponentCount();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompositeCandleSymbol && ((CompositeCandleSymbol) o).symbol.equals(symbol);
    }

    @Override
    public int hashCode() {
        return symbol.hashCode();
    }

    @Override
    public String toString() {
        return symbol;
    }
}
