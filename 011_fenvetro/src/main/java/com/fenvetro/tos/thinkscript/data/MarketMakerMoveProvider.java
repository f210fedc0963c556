/*
 * Subscribes listeners to market maker move updates for a composite candle symbol. In STUB,
 * subscribe and unsubscribe do nothing, so a listener registered through it never receives a
 * callback.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

public interface MarketMakerMoveProvider extends TSDataProvider<CompositeCandleSymbol, MarketMakerMoveListener> {
	MarketMakerMoveProvider STUB = new MarketMakerMoveProvider() {
		@Override
		public void subscribe(CompositeCandleSymbol symbol, MarketMakerMoveListener listener) {}

		@Override
		public void unsubscribe(CompositeCandleSymbol symbol, MarketMakerMoveListener listener) {}
	};
}
