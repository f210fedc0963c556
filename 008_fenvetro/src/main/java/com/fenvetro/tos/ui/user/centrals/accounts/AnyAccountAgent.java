/*
 * Forwards each account change to its listener. While the context is muted, changes are folded
 * into one hardReset flag and reported as a single call with null account and symbols on unmute.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Set;

/**
 * Reports changes of any account.
 */
public class AnyAccountAgent extends AbstractAccountAgent {

    private boolean hardReset;

    public AnyAccountAgent(ContextDescriptor cd) {
        super(cd);
    }

    @Override
    void processAccount(boolean hardReset, Account account, Set<String> affectedSymbols) {
        if (listener == null)
            return;
        if (cd.isMuted())
            this.hardReset |= hardReset;
        else
            listener.accountChanged(hardReset, account, affectedSymbols);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key != ContextDescriptor.UNMUTE_KEY)
            return;
        // report changes accumulated while muted
        if (listener != null)
            listener.accountChanged(hardReset, null, null);
        hardReset = false;
    }
}
