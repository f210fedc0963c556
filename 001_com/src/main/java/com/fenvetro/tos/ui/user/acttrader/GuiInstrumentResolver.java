/*
 * Binds InstrumentResolver to the context's SymbolProperty key, with or without a listener that is
 * told of each resolved instrument.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

public class GuiInstrumentResolver extends InstrumentResolver {
    /** C'tor with no callback listener */
    public GuiInstrumentResolver(ContextDescriptor cd) {
        super(cd, SymbolProperty.KEY);
    }

    public GuiInstrumentResolver(ContextDescriptor cd, Listener onInstrumentResolve) {
        super(cd, SymbolProperty.KEY, onInstrumentResolve);
    }

    public GuiInstrumentResolver(ContextDescriptor cd, Listener onInstrumentResolve, boolean parseComposite) {
        super(cd, SymbolProperty.KEY, onInstrumentResolve);
    }
}
