/*
 * Strips the default namespace from futures, futures option and future spread symbols. Null stays
 * null, and any other symbol is returned unchanged.
 */
package com.fenvetro.tos.ui.user.calendar.util;

import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.SymbolUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Static calendar columns applied methods
 */
public class CalActivityColumnUtil {
    private CalActivityColumnUtil() {

    }

    @Nullable
    public static String dropDefaultNamespace(@Nullable String symbol) {
    	if (symbol == null) return null;
    	String namespace = SymbolUtil.getNamespace(symbol);
        if (namespace.isEmpty())
            return symbol; // no namespace to drop
        // Only these three future-related kinds go to FutureUtil, so a non-future symbol keeps its
        // namespace.
        if (SymbolUtil.isFuturesSymbol(symbol)
            || SymbolUtil.isFuturesOptionSymbol(symbol)
            || SymbolUtil.isFutureSpreadSymbol(symbol))
            return FutureUtil.dropDefaultNamespace(symbol);
        return symbol;
    }
}
