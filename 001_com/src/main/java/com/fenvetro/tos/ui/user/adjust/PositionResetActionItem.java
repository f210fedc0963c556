/*
 * Resets every position of a demo account after the user confirms. The account comes from the
 * first key in the action context or, failing that, the current-account property. It must be a
 * demo account the user passport allows to ADJUST. The confirmation dialog and the reset run later
 * via Threads.invokeLater, owned by the window of the clicked component.
 */
package com.fenvetro.tos.ui.user.adjust;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.account.AccountAccess;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Reset all positions of a DEMO account.
 */
public class PositionResetActionItem extends AbstractActionItem {
    public static final String ACTION_NAME = LocalizerHook.getString_u(
        "userbase.adjust.PositionResetActionItem.ActionName", "Reset all positions");
    public static final String RESET_CONFIRMATION = LocalizerHook.getString_u(
        "userbase.adjust.PositionResetActionItem.ResetConfirmation",
        "This action resets all your positions to zero.\nAre you sure to proceed?");


    public PositionResetActionItem() {
        super(ACTION_NAME);
    }

    @Override
    public void executeAction(final ActionContext action_context) {
        final Account account = getAccount(action_context);
        final MouseEvent me = action_context.getMouseEvent();
        // Both an eligible account and a mouse event are needed; the event's source becomes the
        // dialog owner.
        if (account == null || me == null)
            return;

        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The cast assumes the mouse event came from a Component.
                if (resetConfirmation((Component) me.getSource())) {
                    AccountAgent.resetAccount(action_context.getContextDescriptor(), account.getAccountKey());
                }
            }
        });
    }

    /**
     * Only an answer of 0 counts as confirmation.
     */
    public static boolean resetConfirmation(Component owner) {
        return Dialogs.showConfirm(SwingUtilities.windowForComponent(owner), RESET_CONFIRMATION) == 0;
    }

    /**
     * Uses the same account and mouse-event conditions as executeAction, so the item is hidden
     * exactly when the action would do nothing.
     */
    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        final Account account = getAccount(action_context);
        final MouseEvent me = action_context.getMouseEvent();
        if (account == null || me == null)
            return null;

        return createSimpleActionMenu(action_context);
    }

    private Account getAccount(ActionContext action_context) {
        AccountKey account_key = CurrentAccountProperty.KEY.getAccountKey(action_context.getContextDescriptor());
        if (!action_context.getAccountKeys().isEmpty())
            account_key = action_context.getAccountKeys().get(0);
        return getAccount(action_context.getContextDescriptor(), account_key);
    }

    /**
     * Static so PositionResetMenuItem can apply the same rules. A non-positive id becomes a null
     * key, and a non-demo account or a missing ADJUST permission gives null.
     */
    public static Account getAccount(ContextDescriptor cd, AccountKey account_key) {
        if (account_key != null && account_key.getAccountId() <= 0)
            account_key = null;
        Account account = AccountAgent.getAccount(cd, account_key);
        if (account == null || !account.getType().isDemo())
            return null;
        if (!UserPassportProperty.lookup(cd).isAllowed(AccountAccess.ADJUST.to(account)))
            return null;
        return account;
    }
}
