/*
 * Holds one client's watch list formula and listener for spreads, and passes calls from the
 * spreads central on to that listener. Setting a formula re-registers the agent with its central,
 * which reactivates the peer that serves it. The getter hides the formula unless VisibilityStatus
 * reports a subscription.
 */
package com.fenvetro.tos.ui.user.centrals.spreads;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;

public class SpreadsAgent extends BaseAgent<SpreadsCentral> {

    @NonNls
    private static final Logging log = Logging.getLogging(SpreadsAgent.class);

    {
        // Runs in an instance initializer, so it is repeated on every construction.
        log.configureDebugEnabled(false);
    }

    private String watchListFormula;
    private SpreadsListener listener;

    public SpreadsAgent(ContextDescriptor _cd) {
        super(_cd, SpreadsCentral.KEY);
    }

    public String getWatchListFormula() {
        // Returns null when not subscribed, and the peer then receives a null formula on
        // activation.
        return VisibilityStatus.isSubscribed(cd) ? watchListFormula : null;
    }

    /**
     * When a central is present, re-registering reactivates the peer with the new formula.
     * Otherwise the formula is only stored.
     */
    public void setWatchListFormula(String _watchListFormula) {
        watchListFormula = _watchListFormula;
        if (central != null)
            central.registerAgent(this);
    }

    public void setListener(SpreadsListener _listener) {
        listener = _listener;
    }

    void fireSpreadsQuotesUpdated() {
        if (listener != null)
            listener.spreadsQuotesUpdated();
    }

    void fireSpreadsChanged(Collection<OrderDataNode> spreads) {
        if (log.debugEnabled())
            log.debug("fireSpreadsChanged()");
        if (listener != null)
            listener.spreadsChanged(spreads);
    }

}
