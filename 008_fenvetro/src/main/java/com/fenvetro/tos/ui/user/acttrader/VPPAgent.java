/*
 * Holds one consumer's set of symbols for volumes-per-price data from the central registered under
 * VPPCentral.KEY, and passes updates to a VPPListener. The central reads getSubscription. That set
 * is empty while the context is not visibility-subscribed or is suspended. A change to either
 * state, or a new symbol set, asks the central to resubscribe later.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.util.Suspension;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class VPPAgent extends BaseAgent<IVPPCentral> {

    private Set<String> subscription = Collections.emptySet();

    private final VPPListener listener;

    public VPPAgent(ContextDescriptor cd, VPPListener listener) {
        super(cd, VPPCentral.KEY);
        this.listener = listener;

        cd.addListener(VisibilityStatus.IS_SUBSCRIBED, key -> resubscribeCentral());
        cd.addListener(Suspension.SUSPENDED, key -> resubscribeCentral());
    }

    public void setSubscription(Set<String> subscription) {
        // Keeps a read-only view of the given set. When no central is attached, only the field
        // changes.
        this.subscription = Collections.unmodifiableSet(subscription);
        if (central != null) {
            central.resubscribeLater();
        }
    }

    public Collection<String> getSubscription() {
        return VisibilityStatus.isSubscribed(cd) && !Suspension.isSuspended(cd)
            ? subscription : Collections.emptyList();
    }

    public void processChanges(Set<String> updated) {
        if (listener != null) {
            // Iterates the stored set even while getSubscription reports it empty. It also
            // dereferences central, so the agent must be registered.
            for (String symbol : subscription) {
                if (updated.contains(symbol)) {
                    listener.volumePerPriceUpdated(central.get(symbol));
                }
            }
        }
    }

    private void resubscribeCentral() {
        if (central != null) {
            central.resubscribeLater();
        }
    }

    @Override
    protected void register() {
        super.register();
        if (listener != null) {
            for (String symbol : subscription) {
                // Once super.register has run, the listener gets the central's current data for
                // every subscribed symbol.
                listener.volumePerPriceUpdated(central.get(symbol));
            }
        }
    }

    @Override
    protected void unregister() {
        super.unregister();
        if (listener != null) {
            // After unregistering, null is passed to the listener.
            listener.volumePerPriceUpdated(null);
        }
    }
}
