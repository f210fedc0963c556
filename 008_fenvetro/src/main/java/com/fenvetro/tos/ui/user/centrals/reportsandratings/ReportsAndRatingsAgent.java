/*
 * Holds one UI component's chosen symbol and forwards matching research from
 * ReportsAndRatingsCentral to its listener. Setting a symbol asks the central to serve it from
 * cache or subscribe it. Updates for all symbols reach every agent, and each agent keeps only
 * those for its own symbol.
 */
package com.fenvetro.tos.ui.user.centrals.reportsandratings;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.reports.Research;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Objects;

public class ReportsAndRatingsAgent extends BaseAgent<ReportsAndRatingsCentral> {

    private String subscriptionSymbol;
    private final ResearchUpdateListener listener;

    public ReportsAndRatingsAgent(ContextDescriptor cd, ResearchUpdateListener listener) {
        super(cd);
        // The constructor must run on the event dispatch thread.
        Utils.checkEventDispatchThread();
        this.listener = listener;
        init(ReportsAndRatingsCentral.KEY);
    }

    public void setSubscription(String symbol) {
        // Objects.equals makes a repeat call with the same symbol, null included, do nothing.
        if (Objects.equals(subscriptionSymbol, symbol))
            return; // no change
        subscriptionSymbol = symbol;
        // The central can still be null; in that case only the symbol is stored.
        if (central != null)
            central.processNewSubscription(symbol);
    }

    void onResearchUpdated(Research research) {
        // A null subscription matches nothing, because the research symbol is the receiver of the
        // comparison.
        if (research.getSymbol().equals(subscriptionSymbol)) {
            // Queues the listener call through Threads.invokeLater instead of calling it directly.
            Threads.invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.researchUpdated(research);
                }
            });
        }
    }

    public String getSymbol() {
        return subscriptionSymbol;
    }
}
