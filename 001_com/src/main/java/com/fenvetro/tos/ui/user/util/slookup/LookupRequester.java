/*
 * Asks a predictions agent for symbols matching a typed prefix and exposes the results as a map
 * from symbol to description. refresh must run before lookup, because it creates the agent and
 * registers this object as its listener. Each prediction result replaces the map and then notifies
 * listeners through fire.
 */
package com.fenvetro.tos.ui.user.util.slookup;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.spredict.SymbolPredictionsAgent;
import com.fenvetro.tos.ui.user.centrals.spredict.SymbolPredictionsCentral;
import com.fenvetro.tos.ui.user.centrals.spredict.SymbolPredictionsListener;
import com.fenvetro.tos.util.TosSymbolDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

public class LookupRequester extends SymbolLookupRequester implements SymbolPredictionsListener {
	
	private SymbolPredictionsAgent agent;
	
	/**
	 * Requires a prior refresh, otherwise agent is still null.
	 */
	void lookup(String prefix, int lookupExchanges) {
		agent.setSubscription(prefix, lookupExchanges);
	}

	@Override
	void refresh(ContextDescriptor cd) {
		// The old agent's listener is reset and the agent is unregistered from its central before
		// being replaced, so stale predictions are not delivered here.
		if (agent != null) {
			agent.resetListener();
			SymbolPredictionsCentral central = SymbolPredictionsCentral.KEY.getValue(cd);
			if (central != null) {
				central.unregisterAgent(agent);
			}
		}
		agent = new SymbolPredictionsAgent(cd);
		agent.setListener(this);
	}

	@Override
	public void symbolsPredicted(String prefix, int lookupExchanges, Map<String, TosSymbolDescriptor> predicted) {
		// LinkedHashMap keeps the order in which predictions arrive.
		symbols = new LinkedHashMap<String, String>(predicted.size());
		for (Map.Entry<String, TosSymbolDescriptor> entry : predicted.entrySet()) {
			symbols.put(entry.getKey(), entry.getValue().getDescription());
		}
		fire();
	}
}
