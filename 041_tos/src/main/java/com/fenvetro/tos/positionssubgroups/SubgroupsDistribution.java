/*
 * Holds the result of distributing position subgroups: which account each subgroup id maps to, the
 * keys of split positions and balances, and whether margining has finished. Instances only expose
 * what they were built with.
 */
package com.fenvetro.tos.positionssubgroups;

import com.fenvetro.tos.data.Account;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SubgroupsDistribution {
    /**
     * A shared empty instance built through the three-argument constructor, so it reports
     * margining as done.
     */
    public static final SubgroupsDistribution EMPTY = new SubgroupsDistribution(Collections.emptyMap(),
        Collections.emptySet(), Collections.emptySet());

    private final Map<Long, Account> subgroupsToAccounts;
    private final Set<String> splittedPositions;
    private final Set<String> splittedBalances;
    private final boolean isMarginingDone;

    /**
     * Marks margining as done. Use the four-argument form to record that it is still pending.
     */
    public SubgroupsDistribution(Map<Long, Account> subgroupsToAccounts,
                                 Set<String> splittedPositions,
                                 Set<String> splittedBalances)
    {
        this(subgroupsToAccounts, splittedPositions, splittedBalances, true);
    }

    public SubgroupsDistribution(Map<Long, Account> subgroupsToAccounts,
                                 Set<String> splittedPositions,
                                 Set<String> splittedBalances,
                                 boolean isMarginingDone) {
        // The map and sets are kept exactly as passed, so later changes by the caller show through
        // the getters.
        this.subgroupsToAccounts = subgroupsToAccounts;
        this.splittedPositions = splittedPositions;
        this.splittedBalances = splittedBalances;
        this.isMarginingDone = isMarginingDone;
    }

    public Map<Long, Account> getSubgroupsToAccounts() {
        return subgroupsToAccounts;
    }

    public Set<String> getSplittedPositions() {
        return splittedPositions;
    }

    public Set<String> getSplittedBalances() {
        return splittedBalances;
    }

    public boolean isMarginingDone() {
        return isMarginingDone;
    }

    /**
     * Looks only at the subgroup map. The split-position and split-balance sets may still hold
     * entries when this returns true.
     */
    public boolean isEmpty() {
        return subgroupsToAccounts.isEmpty();
    }
}
