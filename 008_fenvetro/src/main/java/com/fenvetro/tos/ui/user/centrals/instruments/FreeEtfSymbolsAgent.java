/*
 * Agent that attaches to the commission-free ETF symbols central through that central's property
 * key, one per context descriptor.
 */
package com.fenvetro.tos.ui.user.centrals.instruments;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.SymbolsAgent;

/**
 * Used by {@link FreeEtfSymbolsCentral}
 */
public class FreeEtfSymbolsAgent extends SymbolsAgent<FreeEtfSymbolsCentral> {

    public FreeEtfSymbolsAgent(ContextDescriptor cd) {
        super(cd, FreeEtfSymbolsCentral.KEY);
    }

}
