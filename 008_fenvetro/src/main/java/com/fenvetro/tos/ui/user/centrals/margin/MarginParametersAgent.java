/*
 * Holds one agent's set of clearing firms and a single listener for MarginParametersCentral.
 * Changing the set asks the central to resubscribe later. Updates pushed by the central are
 * filtered down to the subscribed firms before they reach the listener.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MarginParametersAgent extends BaseAgent<MarginParametersCentral> {

    private final Set<ClearingFirm> subscription = new HashSet<>();
    private MarginParametersListener listener;

    public MarginParametersAgent(ContextDescriptor cd) {
        super(cd, MarginParametersCentral.KEY);
    }

    public void setSubscription(Set<ClearingFirm> subscription) {
        // An equal set is a no-op, so reapplying the same firms triggers no resubscribe.
        if (this.subscription.equals(subscription)) {
            return;
        }
        this.subscription.clear();
        this.subscription.addAll(subscription);
        // Without a central the new set is still stored, but no resubscribe is scheduled.
        if (central != null) {
            central.resubscribeLater();
        }
    }

    public Set<ClearingFirm> getSubscription() {
        // Returns the internal set itself, which the central reads when building its union.
        return subscription;
    }

    /**
     * Sets a {@link MarginParametersListener margin parameters listener} that will be notified when
     * margin parameters for some firm, that the agent is subscribed to, update.
     * @param listener the margin parameters listener
     */
    public void setListener(MarginParametersListener listener) {
        this.listener = listener;
    }

    void notifyListenerOnMarginParametersUpdated(
        Map<ClearingFirm, MarginProfileParameters> updated)
    {
        if (listener != null) {
            // Example: an update for firms A and B with only B subscribed reaches the listener as
            // {B}; if no firm matches, the listener is not called.
            Map<ClearingFirm, MarginProfileParameters> toNotify = new HashMap<>();
            for (Map.Entry<ClearingFirm, MarginProfileParameters> entry : updated.entrySet()) {
                if (subscription.contains(entry.getKey())) {
                    toNotify.put(entry.getKey(), entry.getValue());
                }
            }
            if (!toNotify.isEmpty()) {
                listener.marginParametersUpdated(toNotify);
            }
        }
    }
}
