/*
 * Per-consumer handle on FundamentalsEntityCentral. It holds the QD subscriptions its consumer
 * wants, asks the central to resubscribe when they change and hands batched entity updates to its
 * listener. Entity lookups go through the central and return null while none is attached.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.qd.QDSubscription;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class FundamentalsEntityAgent extends BaseAgent<FundamentalsEntityCentral> {
    private FundamentalsEntityListener listener;
    @NotNull
    private Set<QDSubscription> subscriptions;

    public FundamentalsEntityAgent(ContextDescriptor cd, @NotNull FundamentalsEntityListener listener) {
        super(cd, FundamentalsEntityCentral.KEY);
        subscriptions = Collections.emptySet();
        // The constructor rejects a null listener, but setListener accepts one, which is why
        // processFundamentalEntities checks for null.
        this.listener = Objects.requireNonNull(listener, "listener");
    }

    public void setSubscriptions(@NotNull Set<QDSubscription> subscriptions) {
        this.subscriptions = Objects.requireNonNull(subscriptions, "subscriptions");
        // With no central attached, only the field is stored.
        if (central != null)
            central.resubscribeLater();
    }

    public Set<QDSubscription> getSubscriptions() {
        // A read-only view of the stored set.
        return Collections.unmodifiableSet(subscriptions);
    }

    public void processFundamentalEntities(Map<String, FundamentalEntity> fundamentalsUpdated) {
        if (listener != null)
            listener.fundamentalEntitiesUpdated(fundamentalsUpdated);
    }

    public void setListener(FundamentalsEntityListener listener) {
        this.listener = listener;
    }

    public FundamentalEntity getFundamentalEntity(String symbol) {
        if (central == null) {
            return null;
        }
        // The central creates an empty entity for an unknown symbol, so once a central is attached
        // the result is not null.
        return central.getFundamentalEntity(symbol);
    }
}
