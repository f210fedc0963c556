/*
 * Tracks the set of clearing firms that one agent wants futures margin parameters for, and
 * forwards the central's update signal to a single listener. Changing the set asks the central to
 * resubscribe later.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.HashSet;
import java.util.Set;

public class FuturesMarginAgent extends BaseAgent<FuturesMarginCentral> {

    private final Set<ClearingFirm> subscription = new HashSet<>();
    private MarginParametersListener listener;

    public FuturesMarginAgent(ContextDescriptor cd) {
        super(cd, FuturesMarginCentral.KEY);
    }

    /**
     * This agent must not modify subscription in any received listener.
     */
    public void setSubscription(Set<ClearingFirm> subscription) {
        // An equal set causes no resubscription. Otherwise the set is cleared and refilled in
        // place, so a set returned earlier by getSubscription shows the new contents.
        if (this.subscription.equals(subscription))
            return;
        this.subscription.clear();
        this.subscription.addAll(subscription);
        if (null != central)
            central.resubscribeLater();
    }

    /**
     * This agent must not modify subscription in any received listener.
     */
    public Set<ClearingFirm> getSubscription() {
        return subscription;
    }

    public void setListener(MarginParametersListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while no listener is set.
     */
    void notifyListenerOnFuturesMarginParametersUpdated() {
        if (null != listener) {
            listener.futuresMarginParametersUpdated();
        }
    }
}
