/*
 * A descriptor subtype that decode builds for marker-prefixed descriptions, with a helper that
 * strips the default namespace from plain or composite futures-option symbols.
 */
package com.fenvetro.tos.util;

public class PartialOptionDescriptor extends TosSymbolDescriptor {
    public PartialOptionDescriptor(String symbol, String description) {
        super(symbol, description);
    }

    public static String dropDefaultNamespace(String symbol) {
        String symbolWithoutNS = FutureUtil.dropDefaultNamespace(symbol);
        // The composite path runs only when the plain strip changed nothing and the symbol is a
        // futures option. It then strips each component whose text after its first character is a
        // default namespace.
        if (symbolWithoutNS.equals(symbol) && SymbolUtil.isFuturesOptionSymbol(symbol))
            symbolWithoutNS = FutureUtil.transformSymbolsInComposite(symbol, s -> FutureUtil.isDefaultNamespace(s.substring(1)) ? SymbolUtil.dropNamespace(s) : s);
        return symbolWithoutNS;
    }
}
