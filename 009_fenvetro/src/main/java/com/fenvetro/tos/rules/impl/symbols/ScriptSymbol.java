package com.fenvetro.tos.rules.impl.symbols;

/**
 * Entity which denotes as script elements as some programming variables.
 * Used by parser to parse and recognize symbols of script.
 */
public interface ScriptSymbol {

}
