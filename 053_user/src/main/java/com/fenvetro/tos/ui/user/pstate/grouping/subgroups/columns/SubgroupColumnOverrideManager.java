package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;

import java.util.Collection;

/**
 * Per-account column overrides of subgroups. SubgroupColumnOverrideManagerPool picks the
 * implementation depending on whether the subgroup is composite.
 */
public interface SubgroupColumnOverrideManager {

    /**
     * Adds a new acceptor override for a particular subgroup.
     */
    void overrideAcceptorForSubgroup(PositionsSubgroup subgroup, PositionAcceptor acceptor, String columns);

    /**
     * Removes acceptor override for a particular subgroup.
     */
    void removeAcceptorOverride(PositionsSubgroup subgroup, PositionAcceptor acceptor);

    /**
     * Removes all overrides of passed subgroups and all their accounts (acceptors).
     */
    void removeAllOverridesForAllSubgroups(Collection<PositionsSubgroup> subgroups);

    /**
     * Share passed acceptor's configurations over other accounts:
     * remove all its configurations on particular accounts.
     */
    void shareConfigurationOverAccounts(PositionAcceptor acceptor);
}
