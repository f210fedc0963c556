/*
 * Key for a symbol's quote at a point in time, built so that two keys with equal symbol and time
 * are equal and hash alike.
 */
package com.fenvetro.tos.ui.user.centrals.quotes.cache;

import java.util.Date;

import org.jetbrains.annotations.NonNls;

/**
 * Uniquely describes key to identify one of daily quote
 */
public class HistoricalQuoteKey {
    /**
     * A sentinel with symbol "#NULL" and time 0. Any other key built from those same two values
     * equals it.
     */
    @NonNls
    public static final HistoricalQuoteKey NULL = new HistoricalQuoteKey("#NULL", 0);
    private final String symbol;
    private final long time;

    public HistoricalQuoteKey(String symbol, long time) {
        // Rejecting a null symbol here lets equals and hashCode call symbol methods without null
        // checks.
        if (symbol == null)
            throw new IllegalArgumentException("Symbol can not be null");
        this.symbol = symbol;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain
        // HistoricalQuoteKey.
        if (o == null || getClass() != o.getClass()) return false;

        HistoricalQuoteKey that = (HistoricalQuoteKey) o;

        if (time != that.time) return false;
        if (!symbol.equals(that.symbol)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = symbol.hashCode();
        // Folds the 64-bit time into 32 bits by XOR-ing its high and low halves, the same mixing
        // Long.hashCode uses.
        result = 31 * result + (int) (time ^ (time >>> 32));
        return result;
    }

    @Override @NonNls
    public String toString() {
        return "HistoricalQuoteKey{" +
                "'" + symbol + '\'' +
                ", " + new Date(time) +
                '}';
    }
}
