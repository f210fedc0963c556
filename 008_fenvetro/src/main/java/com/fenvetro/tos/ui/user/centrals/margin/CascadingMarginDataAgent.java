/*
 * Keeps one agent's per-clearing-firm sets of underlying symbols that it wants margin data for. It
 * filters the central's updates down to those sets before passing them to its listener. Any change
 * to the sets asks the central to resubscribe later, and the central reads them back through
 * getSubscription. The canSubscribeToAccount check accepts only a non-null, non-virtual account
 * with a positive id.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An extension to {@link BaseAgent} that supports cascading between account-specific and agent-specific margin data.
 */
public class CascadingMarginDataAgent<TCentral extends CascadingMarginDataCentral<?, ?>, TData> extends BaseAgent<TCentral> {
    private MarginPerSymbolListener<TData> listener;
    public static boolean canSubscribeToAccount(AccountSummary account) {
        return null != account && account.getAccountId() > 0 && !account.isVirtual();
    }

    /**
     * The constructor puts an empty set for every firm, so addSubscription and notifyListener find
     * a set for each firm from the start.
     */
    private EnumMap<ClearingFirm, Set<String>> subscription = new EnumMap<>(ClearingFirm.class);

    public CascadingMarginDataAgent(ContextDescriptor cd, PropertyKey<TCentral> key) {
        super(cd, key);
        for (ClearingFirm firm : ClearingFirm.VALUES)
            subscription.put(firm, new HashSet<>());
    }

    public void setListener(MarginPerSymbolListener<TData> listener) {
        this.listener = listener;
    }


    /**
     * This agent must not modify subscription in any received listener.
     */
    public void setSubscription(Map<ClearingFirm, Set<String>> subscription) {
        // An equal map changes nothing and avoids a resubscription. An empty map is handled
        // separately because the EnumMap copy constructor throws on an empty map that is not an
        // EnumMap. The copy duplicates only the map; the sets inside stay shared with the caller.
        if (subscription.equals(this.subscription))
            return;
        if (subscription.isEmpty())
            this.subscription = new EnumMap<>(ClearingFirm.class);
        else
            this.subscription = new EnumMap<>(subscription);
        if (null != central)
            central.resubscribeLater();
    }

    public void addSubscription(ClearingFirm clearingFirm, Set<String> symbols) {
        subscription.computeIfAbsent(clearingFirm, cf -> new HashSet<>());
        // addAll returns true only if at least one symbol was new, so re-adding symbols that are
        // already held triggers no resubscription.
        boolean changed = subscription.get(clearingFirm).addAll(symbols);
        if (null != central && changed) {
            central.resubscribeLater();
        }
    }

    /**
     * This agent must not modify subscription in any received listener.
     */
    public Map<ClearingFirm, Set<String>> getSubscription() {
        return subscription;
    }

    /**
     * Builds a map for every firm, empty when nothing matches, holding only the updated symbols
     * this agent subscribes to. It calls the listener only if at least one symbol matched.
     * Example: one firm updates symbols A and B while the agent holds only B; the listener
     * receives that firm mapped to {B}, and every other firm mapped to an empty map.
     */
    void notifyListener(Map<ClearingFirm, Map<String, TData>> data) {
        boolean changed = false;
        if (null != listener) {
            Map<ClearingFirm, Map<String, TData>> toNotify = new HashMap<>();
            for (ClearingFirm firm : ClearingFirm.VALUES) {
                HashMap<String, TData> notifyMap = new HashMap<>(1);
                toNotify.put(firm, notifyMap);
                Map<String, TData> firmUpdates = data.get(firm);
                if (null == firmUpdates)
                    continue;
                for (Map.Entry<String, TData> entry : firmUpdates.entrySet()) {
                    Set<String> firmSubscription = subscription.get(firm);
                    if (null != firmSubscription && firmSubscription.contains(entry.getKey())) {
                        notifyMap.put(entry.getKey(), entry.getValue());
                        changed = true;
                    }
                }
            }
            if (changed)
                listener.dataUpdated(toNotify);
        }
    }
}
