/*
 * Immutable pair of a leg symbol and an int expiration date, set once in the constructor and only
 * read through getters.
 */
package com.fenvetro.tos.data;

public class FuturesCalendarLeg {
    private final String symbol;
    private final int expirationDate;

    public FuturesCalendarLeg(String symbol, int expirationDate) {
        this.symbol = symbol;
        this.expirationDate = expirationDate;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getExpirationDate() {
        return expirationDate;
    }
}
