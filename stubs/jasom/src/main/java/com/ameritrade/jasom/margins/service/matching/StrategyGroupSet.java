// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.matching;

import com.ameritrade.jasom.margins.service.domain.Strategy;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The strategies matched in an account, grouped by the cusip of their underlying.
 */
public class StrategyGroupSet extends AbstractCollection<Strategy> {
    private final Map<String, List<Strategy>> byCusip = new LinkedHashMap<>();
    private int size;

    /**
     * Adds a strategy under the cusip of its underlying.
     */
    public void add(String underlyingCusip, Strategy strategy) {
        byCusip.computeIfAbsent(underlyingCusip, k -> new ArrayList<>()).add(strategy);
        size++;
    }

    /**
     * @return strategies on the underlying with the cusip; empty if none.
     */
    public Collection<Strategy> getByCusip(String cusip) {
        List<Strategy> strategies = byCusip.get(cusip);
        return strategies == null ? Collections.emptyList() : Collections.unmodifiableList(strategies);
    }

    @Override
    public Iterator<Strategy> iterator() {
        List<Strategy> all = new ArrayList<>(size);
        for (List<Strategy> strategies : byCusip.values())
            all.addAll(strategies);
        return Collections.unmodifiableList(all).iterator();
    }

    @Override
    public int size() {
        return size;
    }
}
