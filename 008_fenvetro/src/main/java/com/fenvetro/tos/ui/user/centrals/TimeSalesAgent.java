/*
 * Per-view agent holding one time-and-sales symbol, which it offers to TimeSalesCentral only while
 * the context is subscribed and not suspended; a change of symbol, visibility or suspension asks
 * the central to resubscribe later.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tsales.TimeSalesEntity;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.util.Suspension;

import java.util.Collections;
import java.util.List;

public class TimeSalesAgent extends BaseAgent<TimeSalesCentral> {

    private TimeSalesListener listener;

    private String symbol;

    public TimeSalesAgent(ContextDescriptor cd) {
        super(cd, TimeSalesCentral.KEY);

        // Either status change alters what getSubscription returns, so the central must gather
        // subscriptions again.
        cd.addListener(VisibilityStatus.IS_SUBSCRIBED, key -> resubscribeCentral());
        cd.addListener(Suspension.SUSPENDED, key -> resubscribeCentral());
    }

    private void resubscribeCentral() {
        if (central != null)
            central.resubscribeLater();
    }

    void fireTimeSalesUpdated() {
        if (listener != null)
            listener.timeSalesUpdated();
    }

    public void setListener(TimeSalesListener listener) {
        this.listener = listener;
        // Firing at once lets a newly set listener pull the current data right away.
        fireTimeSalesUpdated();
    }

    public String getSubscription() {
        // Returns null while hidden or suspended, but the symbol field is kept for later.
        return VisibilityStatus.isSubscribed(cd) && !Suspension.isSuspended(cd) ? symbol : null;
    }

    public void setSubscription(String symbol) {
        this.symbol = symbol;
        if (central != null)
            central.resubscribeLater();
        fireTimeSalesUpdated();
    }

    // current central data
    public List<TimeSalesEntity> getCurrentData() {
        // Empty until the agent has a central and a chosen symbol.
        if (central == null || symbol == null)
            return Collections.emptyList();
        return central.getCurrentData(symbol);
    }
}
