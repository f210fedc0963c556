/*
 * Lazily builds and memoizes analysis parameters per underlying symbol in three levels. The root
 * is built from the symbol's full quote, a child is created from the root for each option series,
 * and a grandchild is created from that child for each series plus contract details. The class
 * does no locking.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.tos.math.analysis.AnalysisParametersImpl;
import com.fenvetro.tos.math.analysis.ParametersProvider;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;

import java.util.HashMap;
import java.util.Map;

class AnalysisModelWrenches {

	// symbol -> ("" for root, series, or series + contract details) -> parameters
	private final Map<String, Map<String, AnalysisParametersImpl>> wrenches = new HashMap<>();
	private final ContextDescriptor cd;
	private final FullQuoteAgent fullQuoteAgent;

	public AnalysisModelWrenches(ContextDescriptor cd, FullQuoteAgent fullQuoteAgent) {
		this.cd = cd;
		this.fullQuoteAgent = fullQuoteAgent;
	}

	/**
	 * The provider is used only when a symbol's root is first created; later calls with another
	 * provider get the existing root.
	 */
	AnalysisParametersImpl getParameters(ParametersProvider provider, String symbol, String optionSeries, String contractDetails) {
		final Map<String, AnalysisParametersImpl> symbolMap =
				wrenches.computeIfAbsent(symbol, k -> new HashMap<>());
		if (optionSeries == null && contractDetails == null) {
			return symbolMap.computeIfAbsent("", s ->
					AnalysisParametersImpl.forRootInstrument(new FullQuoteAccessorImpl(cd, fullQuoteAgent, symbol), provider));
		}
		AnalysisParametersImpl child = symbolMap.get(optionSeries);
		if (child != null && contractDetails == null)
			return child;
		if (child == null) {
			final AnalysisParametersImpl root = symbolMap.computeIfAbsent("", s ->
					AnalysisParametersImpl.forRootInstrument(new FullQuoteAccessorImpl(cd, fullQuoteAgent, symbol), provider));
			child = AnalysisParametersImpl.forChildInstrument(root);
			symbolMap.put(optionSeries, child);
		}
		if (contractDetails == null)
			return child;
		// The grandchild key is the series text joined directly to the contract details, and it
		// lives in the same map as the series keys.
		AnalysisParametersImpl grandChild = symbolMap.get(optionSeries + contractDetails);
		if (grandChild == null) {
			grandChild = AnalysisParametersImpl.forChildInstrument(child);
			symbolMap.put(optionSeries + contractDetails, grandChild);
		}
		return grandChild;
	}

	/**
	 * Drops every level, so later requests rebuild roots from current quotes.
	 */
	void clear() {
		wrenches.clear();
	}
}
