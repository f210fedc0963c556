/*
 * Pairs an account key with the names of the external groups the account belongs to, and answers
 * membership checks against that list.
 */
package com.fenvetro.tos.data.forex;

import com.fenvetro.tos.data.AccountKey;

import java.io.Serializable;
import java.util.List;

public class AccountExternalData implements Serializable {
    private static final long serialVersionUID = 1841855492445508966L;

    private final AccountKey accountKey;
    private final List<String> externalGroups;

    public AccountExternalData(AccountKey accountKey, List<String> externalGroups) {
        this.accountKey = accountKey;
        // The list is stored as passed, so later changes the caller makes to it are visible here.
        this.externalGroups = externalGroups;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    public int getAccountId() {
        return accountKey.getAccountId();
    }

    public List<String> getExternalGroups() {
        return externalGroups;
    }

    public boolean containsExtGroup(String groupName) {
        // Membership uses the list's contains, which compares with equals, so the match is exact.
        return externalGroups.contains(groupName);
    }

    @Override
    public String toString() {
        // Only the key is printed; the groups are left out.
        return "AccountExternalData{accountKey=" + accountKey + "}";
    }
}
