/*
 * Caches the forex map symbols for every agent registered with it and refreshes them from the
 * server at most once per hour. A request either sends GET_FX_MAP_SYMBOLS after clearing the
 * cache, or, inside the hour, just notifies the agents. The reply reaches requestCompleted, which
 * replaces the cache and notifies each registered agent, and each agent then calls its listener.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.forex.fxmap.ForexCurrencyMapEntity;
import com.fenvetro.tos.invoker.beans.InstrumentManagementDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class ForexCurrencyMapCentral extends BaseCentral<ForexCurrencyMapAgent> implements RequestListener {
    private static final long FX_MAP_SYMBOLS_STORE_TIME = 60 * 60 * 1000L; // 1 hour

    public static final PropertyKey<ForexCurrencyMapCentral> KEY =
        new PropertyKey<>(ForexCurrencyMapCentral.class, false);

    private Map<ForexCurrencyMapEntity, Collection<String>> fxMapSymbols = Collections.emptyMap();
    /**
     * Holds the time of the last request sent and starts at zero, so the first call always passes
     * the one-hour check.
     */
    private long fxMapSymbolsRequestTime;

    public ForexCurrencyMapCentral(ContextDescriptor cd) {
        super(cd, KEY);
    }

    void requestFxMapSymbols() {
        final long requestTime = System.currentTimeMillis();
        // Example: a request sent at time T blocks new ones until after T + 3,600,000 ms. A call
        // at T + 10 minutes only notifies the agents with whatever is cached, which is still empty
        // if the reply has not come back yet.
        if (requestTime > fxMapSymbolsRequestTime + FX_MAP_SYMBOLS_STORE_TIME) {
            fxMapSymbolsRequestTime = requestTime;
            // Clearing first means readers see an empty map, not the old symbols, until the reply
            // arrives.
            fxMapSymbols = Collections.emptyMap();
            new Request(this, cd, InstrumentManagementDescriptor.GET_FX_MAP_SYMBOLS, new Object[0])
                .setListener(this)
                .send();
        } else {
            symbolsUpdated();
        }
    }

    Map<ForexCurrencyMapEntity, Collection<String>> getFxMapSymbols() {
        return fxMapSymbols;
    }

    @Override
    public void requestCompleted(Request request) {
        // Replies to any other method are ignored.
        if (request.getMethod() == InstrumentManagementDescriptor.GET_FX_MAP_SYMBOLS) {
            @SuppressWarnings("unchecked")
            final Map<ForexCurrencyMapEntity, Collection<String>> symbols =
                    (Map<ForexCurrencyMapEntity, Collection<String>>) request.getResult();
            fxMapSymbols = symbols;
            symbolsUpdated();
        }
    }

    private void symbolsUpdated() {
        for (ForexCurrencyMapAgent agent : agents) {
            agent.symbolsUpdated();
        }
    }
}
