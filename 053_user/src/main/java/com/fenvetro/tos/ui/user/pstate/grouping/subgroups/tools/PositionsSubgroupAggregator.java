/*
 * Merges same-named subgroups from several accounts into composite subgroups. aggregate takes each
 * resolvable account from the summaries, fetches its subgroups and its subgroup-to-account
 * distribution, and files every subgroup under a composite keyed by name, recording the owning
 * account. The composites are then sorted by the configured subgroup order and published as a list
 * and a map. The getters return null until aggregate has been called.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.tools;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.SubgroupsDistribution;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.CompositeSubgroupComparator;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.SubgroupsOrderingManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.CompositePositionsSubgroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PositionsSubgroupAggregator {
    private final ContextDescriptor cd;
    private final List<AccountSummary> summaries;
    /**
     * Keyed by subgroup name, so same-named subgroups of different accounts share one entry.
     */
    private final Map<String, Composite> nameToComposite;
    /**
     * Null until aggregate runs; each aggregate call replaces it with a new list.
     */
    private List<CompositePositionsSubgroup> subgroups;
    private Map<CompositePositionsSubgroup, List<Account>> subgroupToAccount;

    public PositionsSubgroupAggregator(ContextDescriptor cd, List<AccountSummary> summaries) {
        this.cd = cd;
        this.summaries = summaries;
        this.nameToComposite = new HashMap<>();
    }

    public void aggregate() {
        // Accounts must be collected first; saveAggregation only reads what they left in
        // nameToComposite.
        aggregateAccounts();
        saveAggregation();
    }

    public List<CompositePositionsSubgroup> getSubgroups() {
        return subgroups;
    }

    public Map<CompositePositionsSubgroup, List<Account>> getSubgroupToAccount() {
        return subgroupToAccount;
    }

    private void saveAggregation() {
        List<Composite> compositeSubgroupsWithAccount = new ArrayList<>(nameToComposite.values());
        // HashMap values come out in no fixed order, so this sort alone sets the order of the
        // published list.
        Collections.sort(compositeSubgroupsWithAccount);
        subgroups = new ArrayList<>();
        subgroupToAccount = new HashMap<>();
        for (Composite composite : compositeSubgroupsWithAccount) {
            subgroups.add(composite.getSubgroup());
            subgroupToAccount.put(composite.getSubgroup(), composite.getAccounts());
        }
    }

    private void aggregateAccounts() {
        List<Account> accounts = getAccounts();
        for (Account account : accounts) {
            addAccountSubgroups(account);
        }
    }

    private List<Account> getAccounts() {
        List<Account> accounts = new ArrayList<>(summaries.size());
        for (AccountSummary summary : summaries) {
            // Summaries whose account id AccountAgent cannot resolve are skipped, so their
            // subgroups never appear in the result.
            Account account = AccountAgent.getAccount(cd, summary.getAccountId());
            if (account != null) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    private void addAccountSubgroups(Account account) {
        List<PositionsSubgroup> subgroups = PositionsGroupsAgent.getPositionsSubgroups(cd, account.getAccountKey());
        // Computed per account to map that account's subgroup ids back to an Account.
        SubgroupsDistribution distribution = PositionsGroupsAgent.splitAccountBySubgroups(cd, account);
        for (PositionsSubgroup subgroup : subgroups) {
            addSubgroup(subgroup, distribution);
        }
    }

    private void addSubgroup(PositionsSubgroup subgroup, SubgroupsDistribution distribution) {
        // Example: accounts A and B each have a subgroup named "Hedge". A's creates the composite,
        // B's reuses it, so the composite ends with both subgroups and the accounts [A, B].
        Composite composite = nameToComposite.get(subgroup.getName());
        if (composite == null) {
            CompositePositionsSubgroup compositeSubgroup = getCompositeSubgroup(subgroup);
            composite = new Composite(cd, compositeSubgroup, new ArrayList<Account>());
            nameToComposite.put(compositeSubgroup.getName(), composite);
        }
        composite.getSubgroup().addSubgroup(subgroup);
        // The account added is looked up from the distribution by subgroup id, not taken from the
        // account being iterated.
        Account accountOfSubgroup = distribution.getSubgroupsToAccounts().get(subgroup.getSubgroupId());
        nameToComposite.get(subgroup.getName()).addAccount(accountOfSubgroup);
    }

    private static CompositePositionsSubgroup getCompositeSubgroup(PositionsSubgroup subgroup) {
        // The composite is obtained from CompositePositionsSubgroup by the subgroup's name alone.
        return CompositePositionsSubgroup.getSubgroupByName(subgroup.getName());
    }

    protected static class Composite implements Comparable<Composite> {
        private final ContextDescriptor cd;
        private final CompositePositionsSubgroup subgroup;
        private final List<Account> accounts;

        public Composite(ContextDescriptor cd, CompositePositionsSubgroup subgroup, List<Account> accounts) {
            this.cd = cd;
            this.subgroup = subgroup;
            this.accounts = accounts;
        }

        public CompositePositionsSubgroup getSubgroup() {
            return subgroup;
        }

        public List<Account> getAccounts() {
            // A read-only view over the live list, so accounts added later still show through it.
            return Collections.unmodifiableList(accounts);
        }

        public void addAccount(Account account) {
            this.accounts.add(account);
        }

        @Override
        public int compareTo(Composite o) {
            // The order configuration is parsed again on every comparison, so a sort of n
            // composites parses it about n log n times.
            Map<String, Integer> namesToPositions = SubgroupsOrderingManager.parseOrderConfiguration(cd);
            CompositeSubgroupComparator comparator = new CompositeSubgroupComparator(namesToPositions);
            return comparator.compare(this.subgroup, o.subgroup);
        }
    }
}
