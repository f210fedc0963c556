/*
 * Receives a new market maker move value for a composite candle symbol.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

public interface MarketMakerMoveListener {
	void onMarketMakerMoveUpdate(CompositeCandleSymbol symbol, double newValue);
}
