/*
 * Per-view agent that asks AccountSummaryCentral for one account's summary on one day and passes
 * matching load events to its listener. requestAccountSummary records the id and day that later
 * events are matched against. initialize must set the listener before any event arrives.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import org.jetbrains.annotations.NotNull;

public class AccountSummaryAgent extends BaseAgent<AccountSummaryCentral> {

    private int accountId;
    private int dayId;
    private AccountSummaryListener listener;

    public AccountSummaryAgent(@NotNull ContextDescriptor cd) {
        super(cd, AccountSummaryCentral.KEY);
    }

    public void initialize(@NotNull AccountSummaryListener listener) {
        this.listener = listener;
    }

    /**
     * Passes only events for the requested day and account; for the total (-1), a load for any
     * account passes once the total can be built from the cache.
     */
    public void accountSummaryLoaded(AccountSummary accountSummary, int dayId) {
        // -1 stands for the total summary over all accounts
        if (this.dayId != dayId || (accountSummary.getAccountId() != accountId
                && !(accountId == -1
                && getAccountSummary(cd, -1, dayId) != null)))
            return;
        listener.accountSummaryLoaded(accountId, dayId);
    }

    public static AccountSummary getAccountSummary(ContextDescriptor cd, int accountId, int dayId) {
        AccountSummaryCentral central = AccountSummaryCentral.KEY.getValue(cd);
        return central == null ? null : central.getCachedAccountSummary(accountId, dayId);
    }

    public boolean requestAccountSummary(int accountId, int dayId) {
        // central comes from BaseAgent; when it is null, nothing is recorded and false is
        // returned.
        if (central == null) return false;
        this.accountId = accountId;
        this.dayId = dayId;
        return central.requestAccountSummary(accountId, dayId);
    }

    public interface AccountSummaryListener {

        void accountSummaryLoaded(int accountId, int dayId);
    }
}
