/*
 * Supplies series volatility by symbol, expiration style and expiration index, with subscriptions
 * per candle symbol. STUB does nothing on subscribe or unsubscribe and returns NaN from getValue,
 * so callers see "no value" rather than an exception.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.data.ExpirationStyle;

public interface SeriesVolatilityProvider extends TSDataProvider<CompositeCandleSymbol, SeriesVolatilityListener> {
    SeriesVolatilityProvider STUB = new SeriesVolatilityProvider() {
        @Override
        public void subscribe(CompositeCandleSymbol candleSymbol, SeriesVolatilityListener listener) {

        }

        @Override
        public void unsubscribe(CompositeCandleSymbol candleSymbol, SeriesVolatilityListener listener) {

        }

        @Override
        public double getValue(String symbol, ExpirationStyle expiration, int expirationIndex) {
            return Double.NaN;
        }
    };
    double getValue(String symbol, ExpirationStyle expiration, int expirationIndex);
}
