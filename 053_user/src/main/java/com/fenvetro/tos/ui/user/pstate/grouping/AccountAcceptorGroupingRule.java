/*
 * Builds the account grouping chain anew on every call from the context's current account. An
 * account id of -1 gives one acceptor per visible account summary, in that list's order; any other
 * id gives just the current account's acceptor. The acceptors themselves come from the context's
 * PositionGroupManager.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListProperty;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AccountAcceptorGroupingRule extends AcceptorGroupingRule {
    private static final long serialVersionUID = 2750438253341830653L;

    AccountAcceptorGroupingRule(int code, String name) {
        super(code, name);
    }

    @Override
    public List<PositionAcceptor> getChain(ContextDescriptor cd) {
        Account account = AccountAgent.getCurrentAccount(cd);
        PositionGroupManager groupManager = PositionGroupManager.lookup(cd);
        List<PositionAcceptor> acceptors;
        // Only the id value -1 selects the branch over all visible accounts.
        if (account.getAccountId() == -1) {
            List<AccountSummary> accounts = VisibleAccountSummaryListProperty.KEY.getValue(cd);
            // The list is sized to the summaries, so an empty summary list gives an empty, mutable
            // chain.
            acceptors = new ArrayList<>(accounts.size());
            for (AccountSummary accountSummary: accounts) {
                acceptors.add(groupManager.getAccountAcceptor(accountSummary.getAccountKey()));
            }
        } else {
            // A single-element list that cannot be changed, unlike the list built in the other
            // branch.
            acceptors = Collections.singletonList(groupManager.getAccountAcceptor(account.getAccountKey()));
        }
        return acceptors;
    }
}
