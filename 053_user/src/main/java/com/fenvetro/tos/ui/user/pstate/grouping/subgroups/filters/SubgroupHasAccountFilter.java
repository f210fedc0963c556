/*
 * Accepts a subgroup only when the resolver given at construction returns a non-null account from
 * getAccountOfSubgroup for it, so subgroups with no resolvable account are rejected.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.filters;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.tools.AccountOfSubgroupResolver;

public class SubgroupHasAccountFilter implements PositionsSubgroupFilter {

    private final AccountOfSubgroupResolver accountResolver;

    public SubgroupHasAccountFilter(AccountOfSubgroupResolver accountResolver) {
        this.accountResolver = accountResolver;
    }

    @Override
    public boolean accept(PositionsSubgroup subgroup) {
        return accountResolver.getAccountOfSubgroup(subgroup) != null;
    }
}
