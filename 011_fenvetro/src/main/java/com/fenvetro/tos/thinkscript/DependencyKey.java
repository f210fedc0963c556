/*
 * Value key that pairs a FundamentalType with a symbol string and can key hash maps and sets,
 * since equals and hashCode both use the pair. Both fields must be non-null, or equals and
 * hashCode throw NullPointerException.
 */
package com.fenvetro.tos.thinkscript;

public class DependencyKey {
    private FundamentalType type;
    private String symbol;

    public DependencyKey(FundamentalType type, String symbol) {
        this.type = type;
        this.symbol = symbol;
    }

    public FundamentalType getType() {
        return type;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * An exact class match is required, so an instance of a subclass never equals a plain
     * DependencyKey.
     */
    @Override public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DependencyKey that = (DependencyKey) o;

        if (!symbol.equals(that.symbol))
            return false;
        if (type != that.type)
            return false;

        return true;
    }

    @Override public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + symbol.hashCode();
        return result;
    }
}
