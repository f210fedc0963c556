/*
 * Lets callers rewrite code before tokenizing, test whether a token is a key symbol, and map the
 * token to its symbol.
 */
package com.fenvetro.tos.rules.impl.symbols;

public interface KeySymbolsInfo<ST extends ScriptSymbol> {

    String prepareCode(String code);

    boolean isKeySymbol(String token);

    ST getSymbol(String token);

}
