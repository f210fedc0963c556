/*
 * Pairs an account summary with the user's permission on that account, plus account notes and
 * trade restrictions that are attached after construction and start empty. Equality and hash code
 * depend only on the summary's account id, so two instances for the same account with different
 * permissions or notes count as equal. copyWithoutAccount gives a version that keeps the summary,
 * permission, notes and restrictions but drops the full Account.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.enums.AccountPermission;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

public class UserAccountSummary implements Serializable {
    private static final long serialVersionUID = 1377548834850989383L;

    private final Account account;
    private final AccountSummary summary;
    private final AccountPermission permission;
    private Collection<AccountNote> accountNotes = Collections.emptyList();
    private Collection<AccountTradeRestriction> accountTradeRestrictions = Collections.emptyList();

    /**
     * Takes the summary from the account, so a null account throws NullPointerException here.
     */
    public UserAccountSummary(Account account, AccountPermission persmission) {
        this.account = account;
        summary = account.getSummary();
        permission = persmission;
    }

    /**
     * Leaves account null; copyWithoutAccount checks for this state.
     */
    public UserAccountSummary(AccountSummary summary, AccountPermission persmission) {
        account = null;
        this.summary = summary;
        permission = persmission;
    }

    public AccountSummary getSummary() {
        return summary;
    }

    public AccountPermission getPermission() {
        return permission;
    }

    public Collection<AccountNote> getAccountNotes() {
        return accountNotes;
    }

    public void setAccountNotes(Collection<AccountNote> accountNotes) {
        this.accountNotes = accountNotes;
    }

    public boolean hasOpenedAccountNotes() {
        return AccountNote.hasOpenRestrictions(accountNotes);
    }

    public Collection<AccountTradeRestriction> getAccountTradeRestrictions() {
        return accountTradeRestrictions;
    }

    public void setAccountTradeRestrictions(Collection<AccountTradeRestriction> accountTradeRestrictions) {
        this.accountTradeRestrictions = accountTradeRestrictions;
    }

    public boolean hasOpenedAccountTradeRestrictions() {
        return AccountTradeRestriction.hasOpenRestrictions(accountTradeRestrictions);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserAccountSummary)) {
            return false;
        }

        // A null obj fails the instanceof test and returns false; a null summary on either side
        // throws NullPointerException.
        return summary.getAccountId() == ((UserAccountSummary) obj).summary.getAccountId();
    }

    @Override
    public int hashCode() {
        // Uses the account id itself as the hash, which matches equals comparing only that id.
        return summary.getAccountId();
    }

    @Override
    public String toString() {
        return permission + " " + summary;
    }

    /**
     * Returns this when there is no account; otherwise it returns a new instance that shares the
     * same notes and restriction collections rather than copies of them.
     */
    public UserAccountSummary copyWithoutAccount() {
        if (account == null)
            return this; // already without account
        UserAccountSummary result = new UserAccountSummary(getSummary(), getPermission());
        result.setAccountNotes(accountNotes);
        result.setAccountTradeRestrictions(accountTradeRestrictions);
        return result;
    }
}
