/*
 * Declares the provider that delivers $DV updates per composite candle symbol to DVDataListener
 * subscribers; STUB ignores both subscribe and unsubscribe.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

public interface DVDataProvider extends TSDataProvider<CompositeCandleSymbol, DVDataListener> {

    DVDataProvider STUB = new DVDataProvider() {
        @Override
        public void subscribe(CompositeCandleSymbol key, DVDataListener listener) {}

        @Override
        public void unsubscribe(CompositeCandleSymbol key, DVDataListener listener) {}
    };
}
