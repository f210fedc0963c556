/*
 * Holds one view's set of options trading statistics symbols and tells the central to resubscribe
 * when that set, the visibility or the suspension state changes. It also passes the central's data
 * for its symbols to the listener. While the view is not subscribed or is suspended,
 * getSubscription reports an empty set, so the central leaves those symbols out of its union.
 */
package com.fenvetro.tos.ui.user.acttrader.ots;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.util.Suspension;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class OptionsTSAgent extends BaseAgent<OptionsTSCentral> {

    private final OptionsTSListener listener;
    private Set<String> subscription = Collections.emptySet();

    public OptionsTSAgent(ContextDescriptor cd, OptionsTSListener listener) {
        super(cd, OptionsTSCentral.KEY);
        this.listener = listener;
        cd.addListener(VisibilityStatus.IS_SUBSCRIBED, k -> resubscribeCentral());
        cd.addListener(Suspension.SUSPENDED, k -> resubscribeCentral());
    }

    public void setSubscription(String symbol) {
        // A null symbol clears the subscription.
        setSubscription(symbol != null ? Collections.singleton(symbol) : Collections.<String>emptySet());
    }

    public void setSubscription(Set<String> subscription) {
        this.subscription = copySet(subscription);
        if (central != null)
            central.resubscribeLater();
        // Passing the whole new set pushes whatever data the central already holds for each new
        // symbol, without waiting for the next update.
        processChanges(this.subscription);
    }

    public Set<String> getSubscription() {
        return VisibilityStatus.isSubscribed(cd) && !Suspension.isSuspended(cd) ? subscription : Collections.<String>emptySet();
    }

    public void processChanges(Set<String> updated) {
        if (listener == null || central == null)
            return;
        // The listener may receive null for a symbol the central has no data for yet.
        for (String symbol : subscription)
            if (updated.contains(symbol))
                listener.optionsTSUpdated(central.get(symbol));
    }

    private void resubscribeCentral() {
        if (central != null)
            central.resubscribeLater();
    }

    @Override
    protected void register() {
        super.register();
        if (listener != null && central != null) {
            for (String symbol : subscription) {
                listener.optionsTSUpdated(central.get(symbol));
            }
        }
    }

    @Override
    protected void unregister() {
        super.unregister();
        if (listener != null) {
            // Null tells the listener that its data is gone once the agent leaves the central.
            listener.optionsTSUpdated(null);
        }
    }

    private static Set<String> copySet(Set<String> s) {
        // Null and empty both become the shared empty set; otherwise an unmodifiable copy is made,
        // so later changes to the caller's set do not reach the agent.
        return s == null || s.isEmpty()
                ? Collections.emptySet()
                : Collections.unmodifiableSet(new HashSet<>(s));
    }

}
