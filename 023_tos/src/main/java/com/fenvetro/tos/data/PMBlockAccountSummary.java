/*
 * Account summary for a group of accounts. Its stock and option buying power are the base
 * summary's own value plus the values of the group members that PMBlockAccountHelper accepts. The
 * group is kept as a set beside the copied base summary.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.util.PMBlockAccountHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PMBlockAccountSummary extends AccountSummary {
    private static final long serialVersionUID = 1580952314466717716L;
    private Set<AccountSummary> accountsGroup;

    public PMBlockAccountSummary(Collection<AccountSummary> accountsGroup, AccountSummary as) {
        super(as);
        // Copying into a HashSet removes duplicates under AccountSummary equality, and later
        // changes to the caller's collection do not reach this object.
        this.accountsGroup = new HashSet<>(accountsGroup);
    }

    @Override
    public double getStockBP() {
        // Starts from the base account's own value, then adds each accepted member. For example, a
        // base of 1000 with a valid member of 500 and an invalid member of 300 gives 1500.
        double bp = super.getStockBP();
        for (AccountSummary summary : accountsGroup) {
            if (PMBlockAccountHelper.isValidForGroup(summary)) {
                bp += summary.getStockBP();
            }
        }
        return bp;
    }

    @Override
    public double getOptionBP() {
        // Same summing rule as getStockBP, applied to option buying power.
        double bp = super.getOptionBP();
        for (AccountSummary summary : accountsGroup) {
            if (PMBlockAccountHelper.isValidForGroup(summary)) {
                bp += summary.getOptionBP();
            }
        }
        return bp;
    }

    public Set<AccountSummary> getAccountsGroup() {
        // Callers get a read-only view. Changes made through the setter still show through it.
        return Collections.unmodifiableSet(accountsGroup);
    }

    public void setAccountsGroup(Set<AccountSummary> accountsGroup) {
        // Stores the given set itself, unlike the constructor, which copies.
        this.accountsGroup = accountsGroup;
    }
}
