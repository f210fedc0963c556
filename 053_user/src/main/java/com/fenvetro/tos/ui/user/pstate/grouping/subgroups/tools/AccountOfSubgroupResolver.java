/*
 * Finds which account owns a positions subgroup, looked up by subgroup id. The map comes from a
 * distribution computed once at construction, so later changes to the account are not seen.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.tools;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;

import java.util.Map;

public class AccountOfSubgroupResolver {
    private final Map<Long, Account> accountsBySubgroups;

    public AccountOfSubgroupResolver(ContextDescriptor cd, Account account) {
        accountsBySubgroups = PositionsGroupsAgent.splitAccountBySubgroups(cd, account).getSubgroupsToAccounts();
    }

    public Account getAccountOfSubgroup(PositionsSubgroup subgroup) {
        // Returns null when the subgroup's id is not in the distribution.
        return accountsBySubgroups.get(subgroup.getSubgroupId());
    }
}
