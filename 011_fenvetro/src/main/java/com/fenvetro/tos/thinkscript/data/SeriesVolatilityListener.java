/*
 * Callback that receives a volatility value for a composite candle symbol; VOID ignores every
 * update and can be passed where a listener is required but no handling is needed.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

public interface SeriesVolatilityListener {
    SeriesVolatilityListener VOID = new SeriesVolatilityListener() {
        @Override
        public void onUpdate(
                CompositeCandleSymbol symbol, PlainDoubleValue data)
        {

        }
    };

    void onUpdate(CompositeCandleSymbol symbol, PlainDoubleValue data);
}
