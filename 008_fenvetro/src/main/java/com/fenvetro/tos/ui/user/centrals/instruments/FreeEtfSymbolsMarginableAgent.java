/*
 * Agent for the central holding symbols flagged 30-day non-marginable, attached to it through that
 * central's property key.
 */
package com.fenvetro.tos.ui.user.centrals.instruments;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.SymbolsAgent;

/**
 * Used by {@link FreeEtfSymbolsMarginableCentral}
 */
public class FreeEtfSymbolsMarginableAgent extends SymbolsAgent<FreeEtfSymbolsMarginableCentral> {

    public FreeEtfSymbolsMarginableAgent(ContextDescriptor cd) {
        super(cd, FreeEtfSymbolsMarginableCentral.KEY);
    }

}
