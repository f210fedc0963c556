package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

/**
 * This interface provides a way to obtain a tick-size value for a particular composite candle symbol.
 */
public interface TickSizeDataProvider extends TSDataProvider<CompositeCandleSymbol, TickSizeDataListener> {
    /**
     * No-op provider: subscribe and unsubscribe do nothing, so its listeners never receive
     * updates.
     */
    public static final TickSizeDataProvider STUB = new TickSizeDataProvider() {
        @Override
        public void subscribe(CompositeCandleSymbol symbol, TickSizeDataListener listener) {
        }
        @Override
        public void unsubscribe(CompositeCandleSymbol symbol, TickSizeDataListener listener) {
        }
    };
}
