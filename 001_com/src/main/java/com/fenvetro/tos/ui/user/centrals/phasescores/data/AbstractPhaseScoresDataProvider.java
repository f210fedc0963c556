/*
 * Shared state and helpers for phase-scores data providers. The subscription map says which
 * symbols are wanted for each datapoint, and values caches the latest value for each symbol and
 * datapoint pair. setValue notifies the optional listener only when a stored value actually
 * changes. Each provider works in a child ContextDescriptor, which destroy detaches from its
 * parent.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores.data;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

abstract class AbstractPhaseScoresDataProvider implements PhaseScoresDataProvider {

    /**
     * Starts as an empty map, so lookups return no symbols until a subscription is set. Subclasses
     * replace the whole map rather than editing it in place.
     */
    protected Map<PhaseScoresDatapoint, Set<String>> subscription = Collections.emptyMap();
    protected final Map<PhaseScoresDataKey, PhaseScoresDataValue> values = new HashMap<>();
    protected final ContextDescriptor cd;
    @Nullable
    protected PhaseScoresDataListener listener;

    protected AbstractPhaseScoresDataProvider(ContextDescriptor parentCd) {
        cd = new ContextDescriptor(parentCd);
    }

    protected void setValue(String symbol, PhaseScoresDatapoint datapoint, Object value) {
        PhaseScoresDataKey key = new PhaseScoresDataKey(symbol, datapoint);
        PhaseScoresDataValue newValue = new PhaseScoresDataValue(value);
        // A first value for a key has a null previous value, and equals(null) is false, so it
        // always notifies.
        PhaseScoresDataValue previousValue = values.put(key, newValue);
        if (listener != null && !newValue.equals(previousValue))
            listener.valueUpdated(symbol, datapoint);
    }

    protected void setValueIfSubscribed(String symbol, PhaseScoresDatapoint datapoint, Object value) {
        if (subscriptionContains(symbol, datapoint))
            setValue(symbol, datapoint, value);
    }

    protected boolean isSubscriptionValid(Map<PhaseScoresDatapoint, Set<String>> subscription) {
        Collection<PhaseScoresDatapoint> validDatapoints = getProvidedDatapoints();
        // Any datapoint this provider does not supply makes the subscription invalid; an empty map
        // is valid.
        return validDatapoints.containsAll(subscription.keySet());
    }

    protected boolean subscriptionContains(String symbol, PhaseScoresDatapoint datapoint) {
        Set<String> symbols = subscription.get(datapoint);
        if (symbols == null)
            return false;
        return symbols.contains(symbol);
    }

    protected Set<String> getAllSymbols(Map<PhaseScoresDatapoint, Set<String>> subscription) {
        Set<String> symbols = new HashSet<>();
        // Only datapoints this provider supplies are considered, so symbols listed under other
        // datapoints are left out.
        for (PhaseScoresDatapoint datapoint : getProvidedDatapoints()) {
            Set<String> dpSymbols = subscription.get(datapoint);
            if (dpSymbols != null)
                symbols.addAll(dpSymbols);
        }
        return symbols;
    }

    @Override
    public void setDataListener(@Nullable PhaseScoresDataListener listener) {
        this.listener = listener;
    }

    @Override
    public PhaseScoresDataValue getValue(PhaseScoresDataKey key) {
        PhaseScoresDataValue value = values.get(key);
        // Returns the shared EMPTY instance for a missing key, which lets callers test for it by
        // identity.
        return value != null ? value : PhaseScoresDataValue.EMPTY;
    }

    @Override
    public void destroy() {
        cd.detachFromParent();
    }

}
