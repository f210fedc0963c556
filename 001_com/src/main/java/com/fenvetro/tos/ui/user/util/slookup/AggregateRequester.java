/*
 * Merges the symbol maps of several providers into a single lookup result. getSymbols rebuilds the
 * map on every call, so each call reflects the providers' current contents, and a provider later
 * in iteration order overwrites an earlier one on the same key. refresh and setProviders reset the
 * map to empty.
 */
package com.fenvetro.tos.ui.user.util.slookup;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.sselector.SymbolProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AggregateRequester extends SymbolLookupRequester {
	
	private Collection<? extends SymbolProvider> providers;
	
	void setProviders(Collection<? extends SymbolProvider> providers) {
		this.providers = providers;
		this.symbols = Collections.emptyMap();
	}

	@Override
	public Map<String, String> getSymbols() {
		// With no providers set, the map is left as it was last assigned and is returned
		// unchanged.
		if (providers != null) {
			symbols = new HashMap<>();
			for (SymbolProvider provider : providers) {
				symbols.putAll(provider.getSymbols());
			}
		}
		return super.getSymbols();
	}

	@Override
	void refresh(ContextDescriptor cd) {
		this.symbols = Collections.emptyMap();
	}

}
