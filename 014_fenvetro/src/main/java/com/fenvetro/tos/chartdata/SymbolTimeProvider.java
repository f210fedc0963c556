/*
 * Read-only contract exposing a symbol and its associated time.
 */
package com.fenvetro.tos.chartdata;

public interface SymbolTimeProvider {
    String getSymbol();
    long getTime();
}
