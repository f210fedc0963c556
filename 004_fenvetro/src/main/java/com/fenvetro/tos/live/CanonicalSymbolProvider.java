package com.fenvetro.tos.live;

/**
 * Provides canonical symbol
 */
public interface CanonicalSymbolProvider {

    /**
     * Returns the canonical form of the given symbol.
     */
    String getCanonicalSymbol(String symbol);
}
