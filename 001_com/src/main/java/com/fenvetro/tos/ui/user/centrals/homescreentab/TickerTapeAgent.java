/*
 * Per-client handle on TickerTapeCentral. It holds this client's symbol set, which the central
 * merges across all agents, and forwards item lookups to the central. When no central is present,
 * it falls back to uncached or empty results.
 */
package com.fenvetro.tos.ui.user.centrals.homescreentab;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.homescreentab.ticker.TickerTapeSymbolItem;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Controls subscription of {@link TickerTapeCentral}
 * and provides access to its symbol items.
 */
@NonNls
public class TickerTapeAgent extends BaseAgent<TickerTapeCentral> {
    /**
     * A private copy is kept, and getSubscription exposes it as a read-only view that reflects
     * later changes.
     */
    private final Set<String> subscription = new HashSet<>();

    public TickerTapeAgent(@NotNull ContextDescriptor cd) {
        super(cd, TickerTapeCentral.KEY);
    }

    @NotNull
    public Set<String> getSubscription() {
        return Collections.unmodifiableSet(subscription);
    }

    public void setSubscription(@NotNull Set<String> subscription, @NotNull Runnable onSubscribe) {
        // An unchanged set skips resubscribing. In every branch onSubscribe is either run at once
        // or handed to the central's resubscribeLater.
        if (!this.subscription.equals(subscription)) {
            this.subscription.clear();
            this.subscription.addAll(subscription);
            if (central != null) {
                central.resubscribeLater(onSubscribe);
            } else {
                onSubscribe.run();
            }
        } else {
            onSubscribe.run();
        }
    }

    // Return the central's cached model for given symbol, or a new uncached one if there is no central
    @NotNull
    public TickerTapeSymbolItem getOrCreateItem(@NotNull String symbol) {
        if (central != null) {
            return central.getOrCreateItem(symbol);
        }
        return new TickerTapeSymbolItem(cd, symbol);
    }

    @NotNull
    public Collection<TickerTapeSymbolItem> getItems() {
        if (central != null) {
            // This is the central's live view of its cache, so its contents change as symbols are
            // subscribed or dropped.
            return central.getItems();
        }
        return Collections.emptyList();
    }
}
