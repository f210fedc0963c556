/*
 * Gives one listener access to the forex map symbols cached by a shared ForexCurrencyMapCentral,
 * found under that central's KEY. It passes symbol requests on to the central and relays the
 * central's update notices back to the listener.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

import com.fenvetro.tos.data.forex.fxmap.ForexCurrencyMapEntity;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class ForexCurrencyMapAgent extends BaseAgent<ForexCurrencyMapCentral> {
    private final ForexCurrencyMapListener listener;

    public ForexCurrencyMapAgent(ContextDescriptor cd, ForexCurrencyMapListener listener) {
        super(cd, ForexCurrencyMapCentral.KEY);
        this.listener = listener;
    }

    /**
     * When no central is bound, nothing is requested and the listener is never notified.
     */
    public void requestFxMapSymbols() {
        if (central != null) {
            central.requestFxMapSymbols();
        }
    }

    public Map<ForexCurrencyMapEntity, Collection<String>> getFxMapSymbols() {
        // Returns an empty map rather than null when no central is bound.
        return central == null ? Collections.emptyMap() : central.getFxMapSymbols();
    }

    void symbolsUpdated() {
        listener.symbolsUpdated();
    }
}
