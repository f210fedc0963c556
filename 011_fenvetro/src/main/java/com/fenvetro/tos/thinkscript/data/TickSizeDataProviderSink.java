package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

/**
 * Accepts tick size updates for composite candle symbols
 */
public interface TickSizeDataProviderSink {
    /**
     * Pushes the tick size update for the given symbol
     */
    void pushTickSizeUpdate(CompositeCandleSymbol symbol, PlainDoubleValue v);
}
