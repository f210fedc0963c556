/*
 * Builds the section for a TotalAccount by splitting it into its member accounts. Account ids from
 * the summary are sorted ascending and resolved through AccountAgent. Each resolved account gets
 * its own SectionFactoryWithAccountDropDown that shares this factory's cache. The per-account
 * results are then concatenated in account-id order, sections with sections and components with
 * components.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.TotalAccount;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSection;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSubgroupSection;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectionFactoryOfTotalAccount extends AbstractPositionsSectionFactory {

    public SectionFactoryOfTotalAccount(ContextDescriptor cd, TotalAccount account, SubgroupUiCache cache) {
        super(cd, account, cache);
    }

    @Override
    public PositionsSection create() {
        // The constructor only accepts a TotalAccount, so this guard returns EMPTY only when the
        // account is null.
        if (!(account instanceof TotalAccount)) {
            return PositionsSection.EMPTY;
        }
        return createForTotalAccount((TotalAccount) account);
    }

    private PositionsSection createForTotalAccount(TotalAccount totalAccount) {
        List<Integer> accountIds = getSortedAccountIds(totalAccount);
        List<Account> accounts = getAccountsByIds(accountIds);
        return createForMultipleAccounts(accounts);
    }

    private static List<Integer> getSortedAccountIds(TotalAccount totalAccount) {
        List<Integer> accountIds = totalAccount.getSummary().getAccountIds();
        // Sorts the list returned by getAccountIds in place. For example, ids 7, 2, 5 become 2, 5,
        // 7, which is the order the member sections appear in.
        Collections.sort(accountIds);
        return accountIds;
    }

    private List<Account> getAccountsByIds(List<Integer> accountIds) {
        List<Account> accounts = new ArrayList<>();
        for (Integer accountId: accountIds) {
            Account account = AccountAgent.getAccount(cd, accountId.intValue());
            // Ids that AccountAgent cannot resolve to an account are skipped and add no section.
            if (account != null) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    private PositionsSection createForMultipleAccounts(List<Account> accounts) {
        List<PositionsSection> sectionList = createSectionsForAccounts(accounts);
        return wrapPositionSections(sectionList);
    }

    private List<PositionsSection> createSectionsForAccounts(List<Account> accounts) {
        List<PositionsSection> sectionList = new ArrayList<>(accounts.size());
        for (Account account: accounts) {
            // Each member gets a new delegate that shares this cache, so all members draw on the
            // same cached dropdowns.
            SectionFactoryOnSubgroupsModeOn delegate = new SectionFactoryWithAccountDropDown(cd, account, cache);
            sectionList.add(delegate.create());
        }
        return sectionList;
    }

    private static PositionsSection wrapPositionSections(List<PositionsSection> sectionList) {
        List<PositionsSubgroupSection> subgroupSections = new ArrayList<>();
        List<Component> components = new ArrayList<>();
        for (PositionsSection section: sectionList) {
            // Plain concatenation: a member that returns EMPTY adds nothing, and nothing is
            // reordered or deduplicated. With no members the result is a new empty section rather
            // than the EMPTY instance.
            subgroupSections.addAll(section.getSubgroupSections());
            components.addAll(section.getComponents());
        }
        return new PositionsSection(subgroupSections, components);
    }

}
