/*
 * Merges several change sources into one ActiveAccountListener callback: a change to the
 * current-account, privacy-mode or on-demand-mode property, or an account update for the current
 * account. The constructor registers with the context descriptor and an AccountAgent at once. The
 * consumer only needs to call setListener, and any events that arrive before it does are dropped.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.util.Set;

public class ActiveAccountAgent implements PropertyListener, AccountListener {

    private final ContextDescriptor cd;
    private final AccountAgent accountAgent;

    private ActiveAccountListener listener;

    public ActiveAccountAgent(ContextDescriptor cd) {
        this.cd = cd;

        cd.addListener(CurrentAccountProperty.KEY, this);
        cd.addListener(PrivacyModeProperty.KEY, this);
        cd.addListener(OnDemandModeProperty.KEY, this);

        this.accountAgent = new AccountAgent(cd);
        accountAgent.setListener(this);
    }

    public void setListener(ActiveAccountListener listener) {
        this.listener = listener;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        fire();
    }

    @Override
    public void accountChanged(boolean hard_reset, Account account, Set<String> affected_symbols) {
        if (CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey())) {
            fire();
        }
    }

    private void fire() {
        if (listener != null) {
            listener.accountChanged();
        }
    }
}
