/*
 * Flat "Dump Account" button that follows the context's current account instead of a fixed one. It
 * re-checks visibility when the current-account or user-passport property fires, and on hard
 * changes to the current account reported by a SingleAccountAgent. Visibility uses
 * DumpAccountUtil's orange/NgOms filter plus the availability and TDA checks. A click yields an
 * ActionContext whose data is the current AccountKey.
 */
package com.fenvetro.tos.ui.user.adjust;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AbstractAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.event.MouseEvent;
import java.util.Set;

public class DumpCurrentAccountButton extends FlatButton implements PropertyListener, ActionProvider, AccountListener {
    private final ContextDescriptor cd;

    public DumpCurrentAccountButton(ContextDescriptor cd) {
        super(DumpAccountActionItem.NAME);
        this.cd = cd;
        // The filter reads the current-account property on each call, so the agent follows account
        // switches without being rebuilt.
        AbstractAccountAgent agent = new SingleAccountAgent(cd, account -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()));

        ActionController.install(this, this);
        cd.addListener(CurrentAccountProperty.KEY, this);
        agent.setListener(this);
        // Runs after the listeners are attached, so the first state matches the account at
        // creation time.
        updateState();
        setFocusable(false);
    }

    @Override
    public void accountChanged(boolean hard, Account account, Set<String> affectedSymbols) {
        // Events for other accounts are ignored, and for the current account only hard changes
        // re-check visibility.
        if(!CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey())) {
            return;
        }
        if(hard)
            updateState();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Both watched keys lead to the same re-check; any other key is ignored.
        if(key == CurrentAccountProperty.KEY) {
            updateState();
            return;
        }

        if(key == UserPassportProperty.KEY) {
            updateState();
            return;
        }
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
        return new ActionContext(cd, ActionGroup.POSITION,
                PositionActionItem.DUMP_ACCOUNT, CurrentAccountProperty.KEY.getAccountKey(cd), null, me);
    }

    /**
     * The account is fetched again on each call, so visibility follows the latest property value.
     */
    private void updateState() {
        Account account = DumpAccountUtil.getAccount(cd, CurrentAccountProperty.KEY.getAccountKey(cd));
        boolean visible = DumpAccountUtil.isAvailable() && DumpAccountUtil.isAccountSuitable(account);
        setVisible(visible);
    }
}
