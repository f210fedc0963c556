package com.fenvetro.tos.rules.impl.parse;

/**
 * Encapsulates information about current parsing process state.
 */
public interface ParseProcessContext {
    /**
     * @return symbols stream
     */
    SymbolsStream getSymbolsStream();
}
