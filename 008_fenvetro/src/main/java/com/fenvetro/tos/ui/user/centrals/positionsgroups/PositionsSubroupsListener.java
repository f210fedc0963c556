package com.fenvetro.tos.ui.user.centrals.positionsgroups;

import java.util.Collection;

/**
 * Simply encapsulates callback of change position subgroups.
 */
public interface PositionsSubroupsListener {
    /**
     * Receives the ids of the accounts whose subgroups changed.
     */
    void positionsSubgroupsChanged(Collection<Integer> changedAccountIds);
}
