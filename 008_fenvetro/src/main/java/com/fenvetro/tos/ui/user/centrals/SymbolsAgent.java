package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Agent that holds a subscription (set of symbols for every clearing firm) in a {@link SymbolsCentral}.
 * When the subscription changes, the central is asked to resubscribe; updates from the central are passed
 * to the listener restricted to the symbols of this agent's subscription.
 */
public class SymbolsAgent<T extends SymbolsCentral> extends BaseAgent<T> {

    private SymbolsListener listener;

    /**
     * Always holds a set for every ClearingFirm, possibly empty. notifyListener depends on this.
     */
    private Map<ClearingFirm, Set<String>> subscription = new HashMap<>();

    public SymbolsAgent(ContextDescriptor cd, PropertyKey<T> key) {
        super(cd, key);
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            subscription.put(firm, new HashSet<String>());
        }
    }

    public void setListener(SymbolsListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the subscription to the specified set of symbols.
     */
    public void setSubsription(Map<ClearingFirm, Set<String>> symbols) {
        // Firms missing from the argument end up with an empty set, so the single-firm overload
        // clears all other firms.
        Map<ClearingFirm, Set<String>> newSubscription = new HashMap<>();
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            Set<String> firmSubscription = new HashSet<String>();
            newSubscription.put(firm, firmSubscription);
            Set<String> firmSymbols = symbols.get(firm);
            if (firmSymbols == null) {
                continue;
            }
            for (String symbol : firmSymbols) {
                // skip null symbols and symbols rejected by checkSymbol
                if (symbol == null || checkSymbol(symbol)) {
                    continue;
                }
                firmSubscription.add(symbol);
            }
        }
        // An unchanged subscription does not trigger a resubscribe.
        if (subscription.equals(newSubscription)) {
            return; // nothing has changed
        }
        subscription = newSubscription;
        if (central != null) {
            central.resubscribeLater();
        }
    }

    /**
     * Returns true when the symbol must be left out. That covers options, futures, symbols with an
     * exchange, and symbols for which isValidSymbol returns non-null.
     */
    protected boolean checkSymbol(String symbol) {
        if (SymbolUtil.isOptionSymbol(symbol))
            return true;
        if (SymbolUtil.isFuturesSymbol(symbol)) {
            return true;
        }
        if (SymbolUtil.getExchange(symbol) != '\0') {
            return true;
        }
        return SymbolUtil.isValidSymbol(symbol) != null;
    }

    /**
     * Sets the subscription to the single set of symbols.
     */
    public void setSubsription(ClearingFirm firm, Set<String> symbols) {
        setSubsription(Collections.singletonMap(firm, symbols));
    }


    /**
     * Returns currently requested subscription.
     */
    public Map<ClearingFirm, Set<String>> getSubscription() {
        // Returns the internal map itself. Changing it bypasses the resubscribe in setSubsription.
        return subscription;
    }

    void notifyListener(Map<ClearingFirm, Set<String>> updated) {
        if (updated.isEmpty()) {
            return;
        }
        if (listener == null) {
            return;
        }
        // A deep copy is taken because retainAll must not alter the caller's map, which other
        // agents may also receive.
        Map<ClearingFirm, Set<String>> toNotify = cloneUpdatedMap(updated);
        boolean hasChanges = false;
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            if (toNotify.get(firm) != null) {
                toNotify.get(firm).retainAll(subscription.get(firm));
                hasChanges |= !toNotify.get(firm).isEmpty();
            }
        }
        // The listener is called only if at least one firm keeps a subscribed symbol. Firms with
        // empty sets may still appear in the map passed to it.
        if (hasChanges) {
            listener.symbolsUpdated(toNotify);
        }
    }

    private static Map<ClearingFirm, Set<String>> cloneUpdatedMap(Map<ClearingFirm, Set<String>> updated) {
        // The capacity equals the entry count and the load factor is 1, so the copy never resizes.
        // For example, 3 entries give a 4-slot table with a threshold of 4.
        Map<ClearingFirm, Set<String>> clonedMap = new HashMap<>(updated.size(), 1);
        for (Map.Entry<ClearingFirm, Set<String>> clearingFirmSetEntry : updated.entrySet()) {
            Set<String> clonedSet = new HashSet<>(clearingFirmSetEntry.getValue().size(), 1);
            clonedSet.addAll(clearingFirmSetEntry.getValue());
            clonedMap.put(clearingFirmSetEntry.getKey(), clonedSet);
        }
        return clonedMap;
    }
}
