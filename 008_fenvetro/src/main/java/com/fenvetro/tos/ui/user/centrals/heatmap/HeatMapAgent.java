/*
 * Subscribes one component to heat-map records for a set of watch-list ids. A new subscription
 * asks the central to resubscribe, and the central merges the sets of all agents. Lists the
 * central has already cached are replayed at once. Later updates come from the central through
 * fireRecordsUpdated.
 */
package com.fenvetro.tos.ui.user.centrals.heatmap;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.util.HeatMapMessage;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class HeatMapAgent extends BaseAgent<HeatMapCentral> {

    /**
     * The central reads this set for every registered agent, through addAll and contains, so it
     * should hold a set once the agent is registered.
     */
    private Set<Integer> subscription;
    private HeatMapListener listener;

    public HeatMapAgent(ContextDescriptor cd) {
        super(cd, HeatMapCentral.KEY);
    }

    public void setListener(HeatMapListener listener) {
        this.listener = listener;
    }

    public Set<Integer> getSubscription() {
        return subscription;
    }

    public void setSubscription(Set<Integer> subscription) {
        this.subscription = subscription;

        // With no central, the set is only stored, and nothing is resubscribed or replayed.
        if (central != null) {
            central.resubscribeLater();

            // Replays cached lists that are not empty. For example, with the subscription {5, 7}
            // and records cached only for 5, the listener gets one call, for 5.
            for (Integer id : subscription) {
                List<HeatMapMessage> heatMapRecords = central.getRecords(id);
                if (heatMapRecords != null && !heatMapRecords.isEmpty()) {
                    fireRecordsUpdated(id, heatMapRecords);
                }
            }
        }
    }

    /**
     * Package-private and called by the central; does nothing when no listener is set.
     */
    void fireRecordsUpdated(int watchListId, List<HeatMapMessage> records) {
        if (listener != null) {
            listener.heatMapRecordsUpdated(watchListId, records);
        }
    }

    public static List<HeatMapMessage> getRecords(ContextDescriptor cd, int watchListId) {
        HeatMapCentral central = HeatMapCentral.KEY.getValue(cd);
        // Returns an empty list when the context has no central; the central also returns an empty
        // list for an id with no records.
        return central != null ? central.getRecords(watchListId) : Collections.emptyList();
    }
}
