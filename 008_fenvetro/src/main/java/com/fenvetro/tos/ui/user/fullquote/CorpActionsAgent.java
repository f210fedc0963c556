/*
 * Holds one view's symbol set for CorpActionsCentral. setSubscription stores the set and asks the
 * central to resubscribe later. The central reads getSubscriptionIfShowing when it resubscribes
 * and calls processChanges after each data batch, which notifies the listener if any subscribed
 * symbol changed. The data getters delegate to the central and return null while no central is
 * attached.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Per-view agent for {@link CorpActionsCentral}.
 */
public class CorpActionsAgent extends BaseAgent<CorpActionsCentral> {
    /**
     * Empty by default, so nothing is subscribed until a set is given.
     */
    private Set<String> subscription = Collections.emptySet();
    private Listener listener;

    public CorpActionsAgent(ContextDescriptor cd) {
        super(cd, CorpActionsCentral.KEY);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSubscription(Set<String> subscription) {
        // this is simple yet inefficient implementation: just resubscribes everything from scratch.
        this.subscription = Collections.unmodifiableSet(subscription);
        // Without a central there is no resubscription to request; the set is only stored.
        if (central != null)
            central.resubscribeLater();
    }

    public Set<String> getSubscription() {
        return subscription;
    }

    Collection<String> getSubscriptionIfShowing() {
        // A hidden view contributes an empty list, so its symbols drop out of the central's union.
        return VisibilityStatus.isSubscribed(cd) ? subscription : Collections.emptyList();
    }

    public void processChanges(Set<String> updated) {
        // Returns after the first match, so the listener fires at most once per batch however many
        // symbols changed.
        if (listener != null && central != null) {
            for (String symbol : subscription) {
                if (updated.contains(symbol)) {
                    listener.onUpdate();
                    return;
                }
            }
        }
    }

    public DividendData getDividends(String symbol) {
        // The result is null both when no central is attached and when the central has no entry
        // for the symbol.
        return central == null ? null : central.getDividends(symbol);
    }

    public ConferenceCallData getConfCalls(String symbol) {
        return central == null ? null : central.getConfCalls(symbol);
    }

    public EarningsData getEarnings(String symbol) {
        return central == null ? null : central.getEarnings(symbol);
    }

    public SplitData getSplits(String symbol) {
        return central == null ? null : central.getSplits(symbol);
    }

    public static interface Listener {
        public void onUpdate();
    }
}
