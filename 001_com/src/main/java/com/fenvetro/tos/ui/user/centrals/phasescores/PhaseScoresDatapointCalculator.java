/*
 * Keeps a data provider for each subscribed datapoint and routes value lookups to it.
 * setSubscription takes a map from datapoint to a set of strings. It destroys providers that no
 * datapoint needs any more, creates or reuses providers for newly subscribed datapoints, and then
 * gives each distinct provider the part of the subscription that covers the datapoints it
 * provides. One provider can serve several datapoints, so it is destroyed only when its last key
 * is gone. Every new provider reports to the single listener passed to the constructor.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.EarningsDataProvider;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.FullQuoteColumnDataProvider;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.FundamentalsDataProvider;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.PhaseScoresDataKey;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.PhaseScoresDataListener;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.PhaseScoresDataProvider;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.PhaseScoresDataValue;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.ThinkScriptDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Controls {@link PhaseScoresDataValue values} retrieving by managing {@link PhaseScoresDataProvider providers}
 * <p>
 * @see PhaseScoresDatapoint
 * @see PhaseScoresDataProvider
 * @see PhaseScoresDataValue
 */
class PhaseScoresDatapointCalculator {
    /**
     * Starts as an empty map so the equality check in setSubscription works before the first call.
     * The caller's map is kept by reference, so changing that same map in place and passing it
     * again compares equal and is ignored.
     */
    private Map<PhaseScoresDatapoint, Set<String>> subscription = Collections.emptyMap();
    /**
     * Holds only datapoints that got a provider, so datapoints that no provider covers read as
     * EMPTY. Values repeat when one provider covers several datapoints.
     */
    private final Map<PhaseScoresDatapoint, PhaseScoresDataProvider> dataProviders = new HashMap<>();
    private final ContextDescriptor cd;
    private final PhaseScoresDataListener listener;

    public PhaseScoresDatapointCalculator(ContextDescriptor cd, PhaseScoresDataListener listener) {
        this.cd = cd;
        this.listener = listener;
    }

    public void setSubscription(Map<PhaseScoresDatapoint, Set<String>> subscription) {
        if (this.subscription.equals(subscription))
            return;
        this.subscription = subscription;
        // Providers are brought up to date first so that the next pass reaches every provider now
        // in use, including those whose datapoints stayed the same but whose string sets changed.
        updateProviders();
        updateProviderSubscriptions();
    }

    private void updateProviders() {
        // The keys are copied because removeProvider changes the map during the loop.
        List<PhaseScoresDatapoint> dataProviderKeys = new ArrayList<>(dataProviders.keySet());
        for (PhaseScoresDatapoint datapoint : dataProviderKeys) {
            if (!subscription.containsKey(datapoint)) {
                removeProvider(datapoint);
            }
        }
        // Removals run before additions, so a provider that loses its last datapoint is destroyed,
        // and a new provider is created if a datapoint it covered is subscribed again.
        for (PhaseScoresDatapoint datapoint : subscription.keySet()) {
            if (!dataProviders.containsKey(datapoint)) {
                PhaseScoresDataProvider provider = getOrCreateProvider(datapoint);
                if (provider != null) {
                    dataProviders.put(datapoint, provider);
                }
            }
        }
    }

    private void removeProvider(PhaseScoresDatapoint datapoint) {
        PhaseScoresDataProvider provider = dataProviders.remove(datapoint);
        // check if removed provider is used to handle other datapoint
        if (!dataProviders.values().contains(provider)) {
            provider.setDataListener(null);
            provider.destroy();
        }
    }

    private void updateProviderSubscriptions() {
        Set<PhaseScoresDataProvider> updatedProviders = new HashSet<>();
        for (PhaseScoresDataProvider provider : dataProviders.values()) {
            // add returns false for a provider already handled, so a shared provider gets a single
            // setSubscription call that covers all of its datapoints.
            if (updatedProviders.add(provider)) {
                Map<PhaseScoresDatapoint, Set<String>> providerSubscription = getSubscriptionForProvider(provider);
                provider.setSubscription(providerSubscription);
            }
        }
    }

    private Map<PhaseScoresDatapoint, Set<String>> getSubscriptionForProvider(PhaseScoresDataProvider provider) {
        Map<PhaseScoresDatapoint, Set<String>> providerSubscription = new HashMap<>();
        // Keeps only the datapoints this provider declares, and passes on their string sets as the
        // same objects.
        Collection<PhaseScoresDatapoint> providedDatapoints = provider.getProvidedDatapoints();
        for (Map.Entry<PhaseScoresDatapoint, Set<String>> entry : subscription.entrySet()) {
            PhaseScoresDatapoint datapoint = entry.getKey();
            if (providedDatapoints.contains(datapoint)) {
                providerSubscription.put(datapoint, entry.getValue());
            }
        }
        return providerSubscription;
    }

    @Nullable
    private PhaseScoresDataProvider getOrCreateProvider(PhaseScoresDatapoint datapoint) {
        // Reuse comes first: any provider already in use that declares this datapoint serves it,
        // which is how one instance ends up under several keys.
        for (PhaseScoresDataProvider provider : dataProviders.values()) {
            if (provider.getProvidedDatapoints().contains(datapoint)) {
                return provider;
            }
        }
        PhaseScoresDataProvider provider = createProvider(datapoint);
        if (provider != null) {
            // Only newly created providers get the listener here; reused providers already have
            // it.
            provider.setDataListener(listener);
            return provider;
        }
        return null;
    }

    @Nullable
    private PhaseScoresDataProvider createProvider(PhaseScoresDatapoint datapoint) {
        // The checks run in this fixed order, so a datapoint listed by more than one provider type
        // goes to the first match. If none matches, the result is null and the datapoint gets no
        // provider.
        if (FundamentalsDataProvider.PROVIDED_DATAPOINTS.contains(datapoint)) {
            return new FundamentalsDataProvider(cd);
        } else if (ThinkScriptDataProvider.PROVIDED_DATAPOINTS.contains(datapoint)) {
            return new ThinkScriptDataProvider(cd);
        } else if (EarningsDataProvider.PROVIDED_DATAPOINTS.contains(datapoint)) {
            return new EarningsDataProvider(cd);
        } else if (FullQuoteColumnDataProvider.PROVIDED_DATAPOINTS.contains(datapoint)) {
            return new FullQuoteColumnDataProvider(cd);
        }
        return null;
    }

    public PhaseScoresDataValue getValue(String symbol, PhaseScoresDatapoint datapoint) {
        return getValue(new PhaseScoresDataKey(symbol, datapoint));
    }

    public PhaseScoresDataValue getValue(PhaseScoresDataKey key) {
        @Nullable PhaseScoresDataProvider provider = dataProviders.get(key.getDatapoint());
        // EMPTY covers both datapoints outside the subscription and datapoints that no provider
        // covers.
        return provider != null ? provider.getValue(key) : PhaseScoresDataValue.EMPTY;
    }
}
