/*
 * Holds accounts and account summaries keyed by account id. Each account's own summary replaces
 * the passed-in summary for that id.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongMap;

public class AccountMap {

    private final LongMap<AccountSummary> summaries;
    private final LongMap<Account> accounts;

    public AccountMap(LongMap<Account> accounts, LongMap<AccountSummary> summaries) {
        this.accounts = new LongHashMap<Account>(accounts);
        this.summaries = new LongHashMap<AccountSummary>(summaries);
        // Runs after the summaries are put in, so an account's getSummary() wins over a passed-in
        // summary with the same id.
        for (Account account : accounts.values()) {
            this.summaries.put(account.getAccountId(), account.getSummary());
        }
    }

    public AccountSummary getSummary(int account_id) {
        return summaries.get(account_id);
    }

    public Account getAccount(int account_id) {
        return accounts.get(account_id);
    }

    public Account getAccount(AccountSummary summary) {
        return getAccount(summary.getAccountId());
    }

    public LongMap<AccountSummary> getSummaries() {
        return summaries;
    }

    /**
     * Emptiness is judged by summaries, not by accounts.
     */
    public boolean isEmpty() {
        return summaries.isEmpty();
    }

    /**
     * Puts the account into this instance's own accounts map as well, then builds a new map so the
     * replaced account's summary takes over its id.
     */
    public AccountMap replaceAccount(Account account) {
        accounts.put(account.getAccountId(), account);
        return new AccountMap(accounts, summaries);
    }
}
