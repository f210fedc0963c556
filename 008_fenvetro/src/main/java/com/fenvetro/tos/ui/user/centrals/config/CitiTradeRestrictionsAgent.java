/*
 * Connects a listener to the trade-restriction central: it reads the restrictions grouped by
 * symbol and passes change notifications from the central on to the listener.
 */
package com.fenvetro.tos.ui.user.centrals.config;

import com.fenvetro.tos.data.restriction.CitiTradeRestriction;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class CitiTradeRestrictionsAgent extends BaseAgent<CitiTradeRestrictionsCentral> {
    private final CitiTradeRestrictionsListener listener;

    public CitiTradeRestrictionsAgent(ContextDescriptor cd, CitiTradeRestrictionsListener listener) {
        super(cd, CitiTradeRestrictionsCentral.KEY);
        this.listener = listener;
    }

    public Map<String, Set<CitiTradeRestriction>> getCitiTradeRestrictionsBySymbol() {
        // Returns an empty map when no central is registered for the context.
        return central == null ? Collections.emptyMap() : central.getCitiTradeRestrictionsBySymbol();
    }

    void processTradeRestrictionsChanged() {
        // The listener may be null, in which case change notifications are dropped.
        if (listener != null)
            listener.tradeRestrictionsChanged();
    }
}
