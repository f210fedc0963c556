/*
 * Holds a single symbols stream and returns it unchanged, so every strategy given this context
 * reads and advances one shared position; toString shows only the remaining symbols.
 */
package com.fenvetro.tos.rules.impl.parse;

/**
 * Simple implementation for simple stream parsing. 
 */
public class ParseProcessContextImpl implements ParseProcessContext {
    private SymbolsStream symbolsStream;

    public ParseProcessContextImpl(SymbolsStream symbolsStream) {
        this.symbolsStream = symbolsStream;
    }

    @Override
    public SymbolsStream getSymbolsStream() {
        return symbolsStream;
    }

    @Override
    public String toString() {
        return symbolsStream.toString();
    }
}
