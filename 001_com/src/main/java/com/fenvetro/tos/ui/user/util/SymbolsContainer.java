/*
 * Declares an interface for components that load, clear and sort a list of symbols. Its nested
 * WatchListLoader subscribes to a watch list, waits for a non-empty result, passes the symbols to
 * a container once, and then detaches and unsubscribes.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;

import java.util.List;

public interface SymbolsContainer {

    void loadSymbols(List<String> symbols);

    void loadSymbolsFromWatchList(int watchListId);

    void clearSymbols();

    void sortAlphabetically();

    /**
     * One loader owns one agent, so a second loadWatchList call replaces the listener from the
     * first.
     */
    class WatchListLoader {

        private final ContextDescriptor cd;
        private final WatchListAgent agent;

        public WatchListLoader(ContextDescriptor cd) {
            this.cd = cd;
            this.agent = new WatchListAgent(cd);
        }

        public void loadWatchList(SymbolsContainer container, final int watchListId) {
            agent.setListener(new WatchListListener() {
                @Override
                public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
                    List<String> symbols = WatchListAgent.getWatchListResult(cd, watchListId, true).getSymbols();
                    // Loads only after a result has arrived for a nonzero list id and the list is
                    // non-empty, so an empty watch list never calls loadSymbols.
                    if (agent.isResultReceived() && agent.getWatchListId() != 0 && !symbols.isEmpty()) {
                        container.loadSymbols(symbols);
                        // Removing the listener and setting the subscription to 0 makes each
                        // loadWatchList call deliver symbols at most once.
                        agent.setListener(null);
                        agent.setSubscription(0);
                    }
                }
            });
            // The subscription starts only after the listener is set, so the first result update
            // cannot be missed.
            agent.setSubscription(watchListId);
        }
    }
}
