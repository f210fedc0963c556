/*
 * Looks up a market maker move value by symbol name when asked. STUB returns NaN for every symbol.
 */
package com.fenvetro.tos.thinkscript.data;

public interface MarketMakerMoveSynchronousProvider {
	MarketMakerMoveSynchronousProvider STUB = new MarketMakerMoveSynchronousProvider() {
		@Override
		public double getMarketMakerMoveValue(String symbol) {
			return Double.NaN;
		}
	};

	double getMarketMakerMoveValue(String symbol);
}
