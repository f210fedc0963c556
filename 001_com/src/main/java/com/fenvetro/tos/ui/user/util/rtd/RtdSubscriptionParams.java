package com.fenvetro.tos.ui.user.util.rtd;

import org.jetbrains.annotations.NonNls;

/**
 * An immutable column and symbol pair used as a map key; two instances are equal when both fields
 * are equal.
 */
public class RtdSubscriptionParams {
    private final String column;
    private final String symbol;

    public RtdSubscriptionParams(String column, String symbol) {
        this.column = column;
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof RtdSubscriptionParams))
            return false;
        RtdSubscriptionParams subscriptionObj = (RtdSubscriptionParams) obj;
        return subscriptionObj.symbol.equals(symbol) && subscriptionObj.column.equals(column);
    }

    @Override
    public int hashCode() {
        // Hashes the concatenated text, so ("AB", "C") and ("A", "BC") share a hash code, while
        // equals still tells them apart.
        return (column + symbol).hashCode();
    }

    @Override
    public @NonNls String toString() {
        return "Column = " + column + "; Symbol = " + symbol;
    }
}
