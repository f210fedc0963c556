/*
 * Holds the list of all exchanges fetched through a widgets agent and tells registered listeners
 * when that list changes. The agent calls back on exchange updates, and each refetch is compared
 * with the held list. Listeners run in registration order, and only when the list differs. resolve
 * maps stale ExchangeSummary objects onto the current list by id.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.worldexchanges;

import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsAgent;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

class WorldExchangesWidgetModel {

    // ----- Fields -----

    private final List<Listener> changeListeners = new ArrayList<>();
    private final HomeScreenWidgetsAgent agent;

    @Nullable
    private List<ExchangeSummary> allExchanges;

    // ----- Construction -----

    public WorldExchangesWidgetModel(ContextDescriptor cd) {
        agent = new HomeScreenWidgetsAgent(cd);
        agent.setListener(new HomeScreenWidgetsListener() {
            @Override
            public void processUpdateExchanges() {
                updateFromAgent();
            }
        });
        // This runs before any listener can be added, so data present at construction produces no
        // notification, and callers must read it afterwards.
        updateFromAgent();
    }

    private void updateFromAgent() {
        List<ExchangeSummary> newAllExchanges = agent.getAllExchanges();
        if (Objects.equals(newAllExchanges, allExchanges)) {
            return;
        }
        allExchanges = newAllExchanges;
        changeListeners.forEach(Listener::stateChanged);
    }

    // ----- Getters/Setters -----

    public List<ExchangeSummary> getAllExchanges() {
        return allExchanges != null ? allExchanges : Collections.emptyList();
    }

    public boolean isDataLoaded() {
        // An empty list counts as not loaded, so a configurator waiting on data keeps waiting.
        return allExchanges != null && !allExchanges.isEmpty();
    }

    /**
     * Keeps the input order and drops misses. Given ids 1 and 2 with only id 2 loaded, the result
     * is the loaded object with id 2; with nothing loaded the result is empty.
     */
    public List<ExchangeSummary> resolve(List<ExchangeSummary> exchanges) {
        return exchanges.stream()
            .map(this::findInAllExchanges)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    private ExchangeSummary findInAllExchanges(ExchangeSummary exchange) {
        if (allExchanges == null) {
            return null;
        }
        return allExchanges.stream()
            .filter(ex -> ex.getId() == exchange.getId())
            .findFirst()
            .orElse(null);
    }

    // ----- Listeners -----

    public void addListener(Listener listener) {
        changeListeners.add(listener);
    }

    // ----- Nested types -----

    public interface Listener {
        void stateChanged();
    }
}
