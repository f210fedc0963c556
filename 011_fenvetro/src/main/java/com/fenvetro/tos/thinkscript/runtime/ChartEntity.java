package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.SymbolTimeProvider;

/**
 * Something a chart shows at a point in time for a symbol, such as a corporate action. Entities
 * are ordered by {@link ChartEntityComparator}.
 */
public abstract class ChartEntity implements SymbolTimeProvider {
    /**
     * The symbol, or null for an entity that only marks a time, such as a search key.
     */
    @Override
    public abstract String getSymbol();

    @Override
    public abstract long getTime();
}
