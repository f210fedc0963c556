/*
 * Lists the subgroups to show for one account. If the current subgroup belongs to the account,
 * only that subgroup is used. Otherwise it uses all loaded subgroups, or a synthetic unallocated
 * one when none are loaded, sorted by the custom order. The result is then narrowed by the filter
 * supplied at construction.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.tools;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.filters.PositionsSubgroupFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubgroupsOfAccountResolver {

    private final ContextDescriptor cd;
    private final Account account;
    private final PositionsSubgroupFilter filter;

    public SubgroupsOfAccountResolver(ContextDescriptor cd, Account account, PositionsSubgroupFilter filter) {
        this.cd = cd;
        this.account = account;
        this.filter = filter;
    }

    public List<PositionsSubgroup> getSubgroups() {
        List<PositionsSubgroup> allSubgroups = getVisibleSubgroups();
        return filterSubgroups(allSubgroups);
    }

    private List<PositionsSubgroup> getVisibleSubgroups() {
        // The current subgroup takes precedence; if it belongs to a different account, the check
        // fails and all of this account's subgroups are used.
        PositionsSubgroup currentSubgroup = getCurrrentSubgroupForAccount();
        if (currentSubgroup != null) {
            // The singleton list is immutable, but filterSubgroups copies it, so callers still get
            // a new list.
            return Collections.singletonList(currentSubgroup);
        } else {
            return getAllSubgroupsForAccount();
        }
    }

    private PositionsSubgroup getCurrrentSubgroupForAccount() {
        PositionsSubgroup currentSubgroup = PositionsGroupsAgent.getCurrentSubgroup(cd);
        if (PositionsSubgroup.isSubgroupOfAccount(currentSubgroup, account.getAccountId())) {
            return currentSubgroup;
        }
        return null;
    }

    private List<PositionsSubgroup> getAllSubgroupsForAccount() {
        List<PositionsSubgroup> subgroups = getLoadedSubgroups();
        sortSubgroups(subgroups);
        return subgroups;
    }

    private List<PositionsSubgroup> getLoadedSubgroups() {
        AccountKey accountKey = account.getAccountKey();
        List<PositionsSubgroup> loadedSubgroups = PositionsGroupsAgent.getPositionsSubgroups(cd, accountKey);
        // Copied because the list is sorted in place and may get an element added; the list from
        // PositionsGroupsAgent is left untouched.
        List<PositionsSubgroup> subgroups = new ArrayList<>(loadedSubgroups);
        if (subgroups.isEmpty()) {
            // An account with no loaded subgroups still gets one entry: an unallocated subgroup
            // for its account id.
            subgroups.add(PositionsSubgroup.createUnallocatedSubgroup(accountKey.getAccountId()));
        }
        return subgroups;
    }

    private void sortSubgroups(List<PositionsSubgroup> subgroups) {
        // Sorts in place using the custom order comparator for this context.
        Collections.sort(subgroups, PositionsGroupsAgent.getCustomOrderComparator(cd));
    }

    private List<PositionsSubgroup> filterSubgroups(List<PositionsSubgroup> subgroups) {
        List<PositionsSubgroup> filtered = new ArrayList<>(subgroups.size());
        for (PositionsSubgroup subgroup : subgroups) {
            // The filter may reject every subgroup, including the current or unallocated one,
            // which leaves an empty result.
            if (filter.accept(subgroup)) {
                filtered.add(subgroup);
            }
        }
        return filtered;
    }
}
