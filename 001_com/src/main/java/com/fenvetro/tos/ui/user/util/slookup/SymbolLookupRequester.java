/*
 * Base class for lookup sources that hold a symbol-to-description map and notify one listener when
 * it changes. Subclasses replace or update symbols and then call fire; refresh does nothing here.
 */
package com.fenvetro.tos.ui.user.util.slookup;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.sselector.SymbolProvider;

import java.util.Collections;
import java.util.Map;

abstract class SymbolLookupRequester implements SymbolProvider {

    private Listener listener;

    /**
     * Starts as an immutable empty map, so a subclass must assign a new mutable map before putting
     * entries.
     */
    protected Map<String, String> symbols = Collections.emptyMap();

    void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void fire() {
        if (listener != null) {
            listener.updateSymbols();
        }
    }

    void refresh(ContextDescriptor cd) {
    }

    @Override
    public Map<String, String> getSymbols() {
        return symbols;
    }

    interface Listener {

        void updateSymbols();
    }
}
