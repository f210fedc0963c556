/*
 * Supplies the estimated earnings date datapoint by reading earnings data from a corporate-actions
 * agent. Subscription changes are passed on to the agent only when the set of symbols changes, and
 * the cached values are rebuilt every time. The agent's update callback refreshes the value for
 * every symbol it is subscribed to.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores.data;

import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;
import com.fenvetro.tos.ui.user.fullquote.CorpActionsAgent;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class EarningsDataProvider extends AbstractPhaseScoresDataProvider {

    public static final Set<PhaseScoresDatapoint> PROVIDED_DATAPOINTS =
        Collections.singleton(PhaseScoresDatapoint.EST_EARNINGS_DATE);

    private final CorpActionsAgent agent = new CorpActionsAgent(cd);

    public EarningsDataProvider(ContextDescriptor parentCd) {
        super(parentCd);
        // Every agent update re-reads all of the agent's subscribed symbols, not only the symbols
        // that changed.
        agent.setListener(this::onUpdate);
    }

    private void onUpdate() {
        updateValues(agent.getSubscription());
    }

    private void updateValues(Collection<String> symbols) {
        for (String symbol : symbols) {
            @Nullable EarningsData earnings = agent.getEarnings(symbol);
            // Missing earnings data becomes 0, which is stored as the epoch Instant rather than
            // left empty.
            long estimatedDate = earnings != null ? earnings.getEstimatedDate() : 0;
            // setValueIfSubscribed drops symbols that are no longer in this provider's
            // subscription.
            setValueIfSubscribed(symbol, PhaseScoresDatapoint.EST_EARNINGS_DATE, Instant.ofEpochMilli(estimatedDate));
        }
    }

    @Override
    public Set<PhaseScoresDatapoint> getProvidedDatapoints() {
        return PROVIDED_DATAPOINTS;
    }

    @Override
    public void setSubscription(Map<PhaseScoresDatapoint, Set<String>> subscription) {
        if (this.subscription.equals(subscription))
            return;
        // Validation happens before any state changes, so an invalid map leaves the old
        // subscription in place.
        if (!isSubscriptionValid(subscription))
            throw new IllegalArgumentException("Invalid subscription: " + subscription.keySet());
        Set<String> oldSymbols = getAllSymbols(this.subscription);
        Set<String> symbols = getAllSymbols(subscription);
        this.subscription = subscription;
        // Skipping the resubscribe when only datapoint keys change avoids needless agent churn.
        if (!symbols.equals(oldSymbols))
            agent.setSubscription(symbols);
        rebuildValues(symbols);
    }

    private void rebuildValues(Collection<String> newSymbols) {
        // Clearing first removes values for symbols that were dropped. The refill then uses
        // whatever earnings data the agent already holds.
        values.clear();
        updateValues(newSymbols);
    }

}
