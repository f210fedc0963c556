/*
 * Combines an optional symbol filter and an optional category filter into one predicate and
 * installs that predicate on the agent. Each setter ignores a value equal to the current one;
 * otherwise it stores the value and installs the predicate again. The predicate is a method
 * reference that reads both fields each time it runs, so it always checks the filters in place at
 * that moment.
 */
package com.fenvetro.tos.ui.user.thinkstuff.filters;

import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.ui.user.centrals.thinkstuff.ThinkStuffAgent;
import com.fenvetro.tos.ui.user.thinkstuff.filters.category.ThinkStuffCategoryFilter;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ThinkStuffFilterModel {
    private final ThinkStuffAgent agent;

    private ThinkStuffSymbolFilter symbolFilter;

    private ThinkStuffCategoryFilter categoryFilter;

    public ThinkStuffFilterModel(ThinkStuffAgent agent) {
        this.agent = agent;
        // The predicate is installed at construction, so while both filters are still null the
        // agent accepts every message.
        updateAgent();
    }

    public void setSymbolFilter(ThinkStuffSymbolFilter newSymbolFilter) {
        if (Objects.equals(symbolFilter, newSymbolFilter)) {
            return;
        }

        symbolFilter = newSymbolFilter;

        updateAgent();
    }

    public void setCategoryFilter(ThinkStuffCategoryFilter newCategoryFilter) {
        if (Objects.equals(categoryFilter, newCategoryFilter)) {
            return;
        }

        categoryFilter = newCategoryFilter;

        updateAgent();
    }

    private void updateAgent() {
        agent.setMessageFilter(this::accept);
    }

    /**
     * A message passes only when every non-null filter accepts it; when both filters are null,
     * allMatch runs over an empty stream and accepts everything.
     */
    private boolean accept(ThinkStuffMessage message) {
        return filtersAsList().stream()
                .filter(Objects::nonNull)
                .allMatch(filter -> filter.accept(message));
    }

    private List<ThinkStuffFilter> filtersAsList() {
        return Arrays.asList(symbolFilter, categoryFilter);
    }
}
