/*
 * Subscribes and unsubscribes OptionDataListener instances to option pricing for a
 * CompositeCandleSymbol, and reports whether a symbol is optionable.
 */
package com.fenvetro.tos.thinkscript.options;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

public interface OptionDataProvider {

    /**
     * No-op provider: subscriptions are ignored, so listeners are never called, and isOptionable
     * answers false for every symbol.
     */
    OptionDataProvider STUB = new OptionDataProvider() {
        @Override
        public void subscribeForPricing(CompositeCandleSymbol selfSymbol, OptionDataListener listener) {
        }

        @Override
        public void unsubscribeFromPricing(CompositeCandleSymbol selfSymbol, OptionDataListener listener) {
        }

        @Override
        public boolean isOptionable(CompositeCandleSymbol selfSymbol) {
            return false;
        }
    };

    void subscribeForPricing(CompositeCandleSymbol selfSymbol, OptionDataListener listener);

    void unsubscribeFromPricing(CompositeCandleSymbol selfSymbol, OptionDataListener listener);

    boolean isOptionable(CompositeCandleSymbol symbol);
}
