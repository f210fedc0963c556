/*
 * Flat button showing "Dump Account" for an Account set from outside. It is visible only when
 * dumping is available and the account is cleared by TDA. Clicks go through ActionController,
 * which produces an ActionContext carrying the Account itself as data, the case
 * DumpAccountActionItem.getAccount uses directly.
 */
package com.fenvetro.tos.ui.user.adjust;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;

import java.awt.event.MouseEvent;

public class DumpAccountButton extends FlatButton implements ActionProvider {
    private final ContextDescriptor cd;

    private Account account;

    public DumpAccountButton(ContextDescriptor cd) {
        super(DumpAccountActionItem.NAME);
        this.cd = cd;

        ActionController.install(this, this);
        // No account is set yet, so the button starts hidden until setAccount supplies a suitable
        // one.
        updateState();
        setFocusable(false);
    }

    /**
     * Every new account, including null, re-checks visibility at once.
     */
    public void setAccount(Account account) {
        this.account = account;
        updateState();
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
        return new ActionContext(cd, ActionGroup.POSITION,
                PositionActionItem.DUMP_ACCOUNT, account, null, me);
    }

    private void updateState() {
        boolean visible = DumpAccountUtil.isAvailable() && DumpAccountUtil.isAccountSuitable(account);
        setVisible(visible);
    }
}
