/*
 * A symbol with fixed source text, given by getCode.
 */
package com.fenvetro.tos.rules.impl.symbols;

public interface KeyWordSymbol extends ScriptSymbol {

    String getCode();

}
