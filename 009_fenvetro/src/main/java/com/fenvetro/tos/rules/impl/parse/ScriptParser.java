package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.impl.elements.ScriptElement;
import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;

import java.util.List;

/**
 * Script parser. Parse script symbols stream and produces element for script execution.
 */
public interface ScriptParser {
    /**
     * Parse script symbols stream
     * @param symbols sequence of symbols – result of script symbolizer
     * @return element for script execution
     */
    ScriptElement parse(List<ScriptSymbol> symbols);
}
