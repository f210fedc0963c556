/*
 * Agent bound through MarginableSymbolsCentral.KEY to the central that tracks marginable
 * underlyings per clearing firm.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.SymbolsAgent;

public class MarginableSymbolsAgent extends SymbolsAgent<MarginableSymbolsCentral> {
    public MarginableSymbolsAgent(ContextDescriptor cd) {
        super(cd, MarginableSymbolsCentral.KEY);
    }
}
