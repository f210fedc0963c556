/*
 * Immutable wrapper that gives a symbol string its own script type; string2Symbol builds one from
 * a string, and MN_STRING_2_SYMBOL holds that method's name.
 */
package com.fenvetro.tos.thinkscript.data;

public class SymbolType {
    public static final String MN_STRING_2_SYMBOL = "string2Symbol";

    private final String symbol;

    public SymbolType(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public static SymbolType string2Symbol(String s) {
        return new SymbolType(s);
    }

    public String toString() {
        return String.valueOf(symbol);
    }
}
