package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * This class can be used in props to gather frequently changing state (via events) and wait until the context
 * is unmuted to update this props. Of course there's a risk of missing an up-to-date state
 * if the event that delivers information is sent after the context is muted but before the account agent is unmuted.
 *
 */
public class SingleAccountAgent extends AbstractAccountAgent {

    private final Predicate<Account> accountConstraint;

    private boolean hardReset;

    private Account account;
    private final Set<String> affectedSymbols = new HashSet<>();

    public SingleAccountAgent(ContextDescriptor cd, Predicate<Account> accountConstraint) {
        super(cd);
        this.accountConstraint = accountConstraint;
    }

    @Override
    void processAccount(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Without a listener, nothing is delivered or buffered.
        if (listener == null) {
            return;
        }
        // While muted, only accounts passing the constraint are buffered. hardReset is OR-ed, so
        // one true stays true until the flush.
        if (cd.isMuted()) {
            if (accountConstraint.test(account)) {
                // A different Account instance replaces the buffered one and drops the symbols
                // collected for the previous instance.
                if (this.account != account) {
                    this.account = account;
                    this.affectedSymbols.clear();
                }
                this.hardReset |= hardReset;
                this.affectedSymbols.addAll(affectedSymbols);
            }
        } else {
            // When not muted, events are forwarded immediately and the constraint is not applied.
            listener.accountChanged(hardReset, account, affectedSymbols);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key != ContextDescriptor.UNMUTE_KEY) {
            return;
        }
        // On unmute the buffered state is delivered once and then reset.
        if (listener != null && account != null) {
            listener.accountChanged(hardReset, account, affectedSymbols);
        }
        hardReset = false;
        account = null;
        affectedSymbols.clear();
    }
}
