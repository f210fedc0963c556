/*
 * Holds one view's symbol set for LatestNewsCentral and follows the same pattern as the
 * corp-actions agent. getSubscription returns an empty list while the view is not visibly
 * subscribed, so hidden views drop out of the central's subscription. processChanges checks the
 * full stored set regardless of visibility and notifies the listener once if any of its symbols
 * changed.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Per-view agent for {@link LatestNewsCentral}.
 */
public class LatestNewsAgent extends BaseAgent<LatestNewsCentral> {
    private Set<String> subscription = Collections.emptySet();
    private Listener listener;

    public LatestNewsAgent(ContextDescriptor cd) {
        super(cd, LatestNewsCentral.KEY);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSubscription(Set<String> symbols) {
        // this is simple yet inefficient implementation: just resubscribes everything from scratch.
        this.subscription = Collections.unmodifiableSet(symbols);
        if (central != null)
            central.resubscribeLater();
    }

    public Collection<String> getSubscription() {
        return VisibilityStatus.isSubscribed(cd) ? subscription : Collections.emptyList();
    }

    public void processChanges(Set<String> updated) {
        // Both a listener and a central are required. The early return limits notification to one
        // call per batch.
        if (listener != null && central != null)
            for (String symbol : subscription) {
                if (updated.contains(symbol)) {
                    listener.onLatestNewsUpdate();
                    return;
                }
            }
    }

    public static interface Listener {
        public void onLatestNewsUpdate();
    }
}
