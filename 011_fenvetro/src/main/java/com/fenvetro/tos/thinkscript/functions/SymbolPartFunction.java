/*
 * Returns one component of the current composite symbol, chosen by a 1-based position. Each
 * instance remembers the last plain symbol from core.getSymbol() and its parsed CompositeSymbol,
 * so parsing runs only when that symbol changes. A parse failure clears the memory and raises an
 * argument error, and a position outside the component range raises another.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.util.CompositeSymbol;
import com.dxfeed.event.market.MarketEventSymbols;

/**
 * ThinkScript function that returns particular symbol part of composite symbol.
 */
public class SymbolPartFunction {
    private static final String INVALID_COMPOSITE_SYMBOL = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.SymbolPartFunction.InvalidCompositeSymbol",
        "Invalid composite symbol.");
    private static final String INVALID_POSITION_MSG =
        LocalizerHook.getString_u("toschart.thinkscript.functions.SymbolPartFunction.InvalidPositionMsg",
            "getSymbolPart has invalid position value. It should be from 1 to the number of symbols in composite.");

    /**
     * Raw symbol that currentSymbol was parsed from; null means nothing is cached, so the first
     * call always parses.
     */
    private String cachedSymbol;
    private CompositeSymbol currentSymbol;

    public String getSymbolPart(ScriptCoreApi core,
        @FunctionParameterName("position") @DefaultIntValue(1) int position)
        throws ThinkScriptArgumentException
    {

        String currentPlainSymbol = core.getSymbol();

        if (!currentPlainSymbol.equals(cachedSymbol)) {
            cachedSymbol = currentPlainSymbol;
            try {
                // What gets parsed is the base symbol returned by
                // MarketEventSymbols.getBaseSymbol, not the full plain symbol.
                currentSymbol = CompositeSymbol.parseSymbol(MarketEventSymbols.getBaseSymbol(currentPlainSymbol));
            } catch (IllegalArgumentException e) {
                // forget the symbol so that the next call parses it again instead of using a stale result
                cachedSymbol = null;
                throw new ThinkScriptArgumentException(INVALID_COMPOSITE_SYMBOL);
            }
        }

        // Valid positions run from 1 to the component count: with three components, 1 to 3 pass
        // and 0 or 4 throw.
        if (position < 1 || position > currentSymbol.getComponentCount()) {
            throw new ThinkScriptArgumentException(INVALID_POSITION_MSG);
        }
        // Position is 1-based but components are 0-based, so position 1 reads index 0.
        return currentSymbol.getSymbol(position - 1);
    }
}
