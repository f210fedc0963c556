/*
 * Forwards volatility requests to a provider: makeRequest subscribes the symbol with the
 * do-nothing VOID listener, so only the subscription takes effect, and getValue passes straight
 * through to the provider.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.thinkscript.calculator.DataProxy;

public class SeriesVolatilityProxy extends DataProxy<CompositeCandleSymbol, SeriesVolatilityListener> {
    private final SeriesVolatilityProvider provider;

    public SeriesVolatilityProxy(SeriesVolatilityProvider provider) {
        this.provider = provider;
    }

    public void makeRequest(CompositeCandleSymbol compositeCandleSymbol) {
        provider.subscribe(compositeCandleSymbol, SeriesVolatilityListener.VOID);
    }

    public double getValue(String symbol, ExpirationStyle style, int expirationIndex) {
        return provider.getValue(symbol, style, expirationIndex);
    }
}
