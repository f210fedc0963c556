package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

/**
 * Allows to subscribe to fundamental data stream for the given symbol.
 */
public interface TickerDataClientProvider {

    /**
     * No-op provider that never delivers updates. Holders using it keep empty data, so every value
     * they return is NaN.
     */
    static final TickerDataClientProvider STUB = new TickerDataClientProvider() {
        @Override
        public void subscribe(CompositeCandleSymbol symbol, TickerSubscriptionType subscriptionType, TickerListener listener) {
        }

        @Override
        public void unsubscribe(CompositeCandleSymbol symbol, TickerSubscriptionType subscriptionType, TickerListener listener) {
        }
    };

    /**
     * Subscribes to listen fundamental data updates for symbol.
     *
     * @param symbol           composite symbol
     * @param subscriptionType quote, greeks or volatilities
     * @param listener         listener for the updates
     */
    void subscribe(CompositeCandleSymbol symbol, TickerSubscriptionType subscriptionType,
                   TickerListener listener);

    /**
     * Unsubscribes to listen fundamental data updates for specified symbol.
     *
     * @param symbol           composite symbol
     * @param subscriptionType quote, greeks or volatilities
     * @param listener         listener for the updates
     */
    void unsubscribe(CompositeCandleSymbol symbol, TickerSubscriptionType subscriptionType,
                     TickerListener listener);
}
