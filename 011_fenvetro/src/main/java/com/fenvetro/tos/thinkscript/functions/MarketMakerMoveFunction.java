/*
 * Fetches the market maker move for a symbol from ScriptCoreApi and caches it per parent version.
 * On the first call after the version advances, it resolves the symbol, stores the new value and
 * asks the parent to restart folding iteration from an early bar. Other calls return the cached
 * value, whatever symbol they pass.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.runtime.ExternalRegistryUtils;

public class MarketMakerMoveFunction {
    private final ArrayCreator parent;
    private long localVersion;
    private double cachedResult;

    {
        // The instance initializer runs before the constructor body, so the cache holds NaN until
        // the first fetch.
        cachedResult = Double.NaN;
    }

    public MarketMakerMoveFunction(ArrayCreator parent, ExpressionState state) {
        this.parent = parent;
        this.localVersion = Long.MIN_VALUE;
    }

    public double getMarketMakerMove(
            int index,
            int offset,
            ScriptCoreApi core,
            @FunctionParameterComment("getSymbol()")
            @FunctionParameterName("symbol")
            @DefaultStringValue("\"<currently selected symbol>\"") SymbolType symbol
    ) {
        if (localVersion < parent.getVersion()) {
            // The default argument is this placeholder text; it is replaced by the chart's
            // composite symbol before ExternalRegistryUtils checks it.
            if ("<currently selected symbol>".equals(symbol.getSymbol())) {
                symbol = new SymbolType(core.getCompositeSymbol().toString());
            }
            symbol = new SymbolType(ExternalRegistryUtils.checkSymbol(symbol.getSymbol()));
            cachedResult = core.getMarketMakerMove(symbol.getSymbol());

            // Clamped to at least 0 and at most the first visible bar. An index+offset of -3 gives
            // 0; 50 with a first visible bar of 30 gives 30.
            int from = Math.max(0, Math.min(index + offset, parent.getFirstVisibleBar()));
            parent.resetFoldingIterationCounter(from);

            localVersion = parent.getVersion();
        }
        return cachedResult;
    }
}
