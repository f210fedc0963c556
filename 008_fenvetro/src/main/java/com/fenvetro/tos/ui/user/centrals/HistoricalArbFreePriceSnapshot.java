/*
 * Builds an arbitrage-free price snapshot whose instrument lookup reads from a supplied map of
 * symbols to instruments. The lookup tries the symbol as given, then the symbol after
 * VolatilityClientSideUtil.correctOptionName, and yields null when neither is found.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.ArbFreePriceSnapshot;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;
import com.fenvetro.tos.ui.user.util.VolatilityClientSideUtil;

import java.util.Map;

public class HistoricalArbFreePriceSnapshot extends ArbFreePriceSnapshot {

	public HistoricalArbFreePriceSnapshot(UnderlyingSnapshot snapshot, TimingContext timingContext, Map<String, Instrument> symbolsToInstruments, CoercedStrikeCalculator coercedStrikeCalculator) {
		super(snapshot, timingContext, createInstrumentDataProvider(symbolsToInstruments), coercedStrikeCalculator);
	}

	private static ArbFreePriceSnapshot.InstrumentDataSource createInstrumentDataProvider(Map<String, Instrument> symbolsToInstruments) {
		// The lambda holds a reference to the map, so later changes to the map are seen by
		// lookups.
		return symbol -> {
			Instrument instrument = symbolsToInstruments.get(symbol);
			if (instrument == null) {
				instrument = symbolsToInstruments.get(VolatilityClientSideUtil.correctOptionName(symbol));
			}
			return instrument;
		};
	}
}
