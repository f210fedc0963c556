/*
 * Builds the active account combo entries in two modes, one per enum constant. The plain mode
 * gives one entry per account; the subgroup mode also adds each account's custom subgroups.
 * createItems picks the mode from whether subgroups mode is on in the context. getCurrentItem
 * tries the subgroup constant first and falls back to the plain one, so a current custom subgroup
 * wins over its account. Both modes put accounts that fail the non-tradable-or-SOMS check ahead of
 * those that pass it, keeping the input order within each group.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public enum ActiveAccountComboItemFactory {
    ACCOUNT_ITEM_FACTORY {
        @Override
        public ActiveAccountComboItem createCurrentItem(ContextDescriptor cd) {
            // Returns null when there is no current account; otherwise returns an account-only
            // entry with the UNDEFINED subgroup.
            Account currentAccount = AccountAgent.getCurrentAccount(cd);
            if (currentAccount == null) return null;
            return new ActiveAccountComboItem(cd, currentAccount.getSummary(), PositionsSubgroup.UNDEFINED);
        }

        @Override
        public List<ActiveAccountComboItem> createItemsForAccounts(ContextDescriptor cd,
                                                                   List<AccountSummary> accounts) {
            LinkedList<ActiveAccountComboItem> items = new LinkedList<ActiveAccountComboItem>();
            // tradeAccountIndex counts the entries inserted at the front so far, so each new one
            // lands right after the previous one. Accounts A (check false), B (true) and C (false)
            // give [A] then [A, B] then [A, C, B].
            int tradeAccountIndex = 0;
            for (AccountSummary account : accounts) {
                // Entries whose check is false go into the front group; the rest are appended at
                // the end.
                boolean hasViewPermission = SchwabAccountUtil.isAccountNonTradableOrSOMS(account, cd);
                ActiveAccountComboItem item = new ActiveAccountComboItem(cd, account, PositionsSubgroup.UNDEFINED);
                if (!hasViewPermission) {
                    items.add(tradeAccountIndex, item);
                    tradeAccountIndex++;
                } else {
                    items.addLast(item);
                }
            }
            return items;
        }
    },
    ACCOUNT_SUBGROUP_ITEM_FACTORY {
        @Override
        public ActiveAccountComboItem createCurrentItem(ContextDescriptor cd) {
            Account currentAccount = AccountAgent.getCurrentAccount(cd);
            PositionsSubgroup currentSubgroup = PositionsGroupsAgent.getCurrentSubgroup(cd);
            // Null is returned unless all of these hold: there is a current account, subgroups
            // mode is on, and the current subgroup is custom and belongs to that account. The null
            // lets getCurrentItem fall back to the account-only entry.
            if (currentAccount == null) return null;
            if (!PositionsSubgroupUiUtils.isSubgroupsModeOn(cd)) return null;
            if (!PositionsSubgroup.isCustomSubgroup(currentSubgroup)) return null;
            if (!PositionsSubgroup.isSubgroupOfAccount(currentSubgroup, currentAccount.getAccountId())) return null;
            return new ActiveAccountComboItem(cd, currentAccount.getSummary(), currentSubgroup);
        }

        @Override
        public List<ActiveAccountComboItem> createItemsForAccounts(ContextDescriptor cd,
                                                                   List<AccountSummary> accounts) {
            // preload subgroups for all accounts at once.
            requestSubgroups(cd, accounts);

            // Two lists are used instead of an insertion index because each account contributes a
            // run of entries that must stay together.
            List<ActiveAccountComboItem> nonViewItems = new ArrayList<ActiveAccountComboItem>();
            List<ActiveAccountComboItem> viewItems = new ArrayList<ActiveAccountComboItem>();

            for (AccountSummary account : accounts) {
                boolean hasViewPermission = SchwabAccountUtil.isAccountNonTradableOrSOMS(account, cd);
                if (!hasViewPermission) {
                    nonViewItems.addAll(createItemsForAccount(cd, account));
                } else {
                    viewItems.addAll(createItemsForAccount(cd, account));
                }
            }

            // Appending the second group after the first keeps each account's run intact while the
            // false-check accounts come first.
            nonViewItems.addAll(viewItems);
            return nonViewItems;
        }

        private void requestSubgroups(ContextDescriptor cd, List<AccountSummary> accounts) {
            // Collects every account key so one call to the agent covers all accounts before
            // createItemsForAccount asks for them one at a time.
            List<AccountKey> accountKeys = accounts.stream().map(AccountSummary::getAccountKey).collect(Collectors.toList());
            PositionsGroupsAgent.getAllPositionsSubgroups(cd, accountKeys);
        }

        // Always starts with the account-only entry. If subgroups mode is on, it then adds the
        // account's custom subgroups sorted by the context's custom order comparator. Non-custom
        // subgroups are dropped.
        private List<ActiveAccountComboItem> createItemsForAccount(ContextDescriptor cd, AccountSummary account) {
            List<ActiveAccountComboItem> result = new ArrayList<ActiveAccountComboItem>();
            result.add(new ActiveAccountComboItem(cd, account, PositionsSubgroup.UNDEFINED));

            // createItems only reaches this constant with the mode on, but createItemsForAccounts
            // is public. This guard limits direct callers to account-only entries when the mode is
            // off.
            if (!PositionsSubgroupUiUtils.isSubgroupsModeOn(cd))
                return result;

            List<PositionsSubgroup> subgroups = PositionsGroupsAgent.getPositionsSubgroups(cd, account.getAccountKey());
            // Sorting a copy leaves the list returned by the agent unchanged.
            List<PositionsSubgroup> sorted = new ArrayList<PositionsSubgroup>(subgroups);
            Collections.sort(sorted, PositionsGroupsAgent.getCustomOrderComparator(cd));
            for (PositionsSubgroup subgroup : sorted) {
                if (PositionsSubgroup.isCustomSubgroup(subgroup))
                    result.add(new ActiveAccountComboItem(cd, account, subgroup));
            }

            return result;
        }
    };

    public abstract List<ActiveAccountComboItem> createItemsForAccounts(ContextDescriptor cd,
                                                                        List<AccountSummary> accounts);

    public abstract ActiveAccountComboItem createCurrentItem(ContextDescriptor cd);

    /**
     * Returns null when the plain constant finds no current account.
     */
    public static ActiveAccountComboItem getCurrentItem(ContextDescriptor cd) {
        ActiveAccountComboItem subgroupItem = ACCOUNT_SUBGROUP_ITEM_FACTORY.createCurrentItem(cd);
        if (subgroupItem != null)
            return subgroupItem;
        return ACCOUNT_ITEM_FACTORY.createCurrentItem(cd);
    }

    /**
     * With the mode off, every account gives exactly one entry.
     */
    public static List<ActiveAccountComboItem> createItems(ContextDescriptor cd, List<AccountSummary> accounts) {
        if (PositionsSubgroupUiUtils.isSubgroupsModeOn(cd))
            return ACCOUNT_SUBGROUP_ITEM_FACTORY.createItemsForAccounts(cd, accounts);
        return ACCOUNT_ITEM_FACTORY.createItemsForAccounts(cd, accounts);
    }
}
