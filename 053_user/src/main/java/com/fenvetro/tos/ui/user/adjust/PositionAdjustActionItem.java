/*
 * Offers menu actions that open a dialog to adjust cash, forex cash or a position for an account.
 * Three shared instances, one per ActionType, resolve an account from the action context, keep it
 * only if the user may adjust it, and then pick the instrument that fits their type. The menu
 * entry appears only when both resolve. Executing the action also needs a mouse event before it
 * schedules PositionAdjustDialog through Threads.invokeLater.
 */
package com.fenvetro.tos.ui.user.adjust;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.permissions.account.AccountAccess;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionMenuButton;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

public class PositionAdjustActionItem extends AbstractActionItem {

    private static final String CASH_ACTION_LABEL = LocalizerHook.getString_u(
        "usermonitor.adjust.PositionAdjustActionItem.CashActionLabel", "Adjust cash...");
    private static final String CASH_ACTION_TITLE = LocalizerHook.getString_u(
        "usermonitor.adjust.PositionAdjustActionItem.CashActionTitle", "Adjust Cash");
    private static final String FOREX_CASH_ACTION_LABEL = LocalizerHook.getString_u(
        "usermonitor.adjust.PositionAdjustActionItem.ForexCashActionLabel", "Adjust Forex cash...");
    private static final String FOREX_CASH_ACTION_TITLE = LocalizerHook.getString_u(
        "usermonitor.adjust.PositionAdjustActionItem.ForexCashActionTitle", "Adjust Forex Cash");
    private static final String POSITION_ACTION_LABEL = LocalizerHook.getString_u(
        "usermonitor.adjust.PositionAdjustActionItem.PositionActionLabel", "Adjust position...");
    private static final String POSITION_ACTION_TITLE = LocalizerHook.getString_u(
        "usermonitor.adjust.PositionAdjustActionItem.PositionActionTitle", "Adjust Position");

    /**
     * These instances are built after the localized strings above because ActionType's constants
     * read those strings when the enum is first loaded here; placed earlier, the labels and titles
     * would be null.
     */
    public static final PositionAdjustActionItem ADJUST_CASH = new PositionAdjustActionItem(ActionType.CASH);
    public static final PositionAdjustActionItem ADJUST_POSITION = new PositionAdjustActionItem(ActionType.POSITION);
    public static final PositionAdjustActionItem ADJUST_FOREX_CASH = new PositionAdjustActionItem(ActionType.FOREX_CASH);

    private final ActionType actionType;

    private PositionAdjustActionItem(ActionType actionType) {
        super(actionType.getActionName());
        this.actionType = actionType;
    }

    /**
     * The context's first account key wins over the current-account property; a key with id 0 or
     * below, an account that cannot be loaded, or one the user lacks ADJUST access to, each yield
     * null.
     */
    private static AccountKey getAccountKey(ActionContext actionContext) {
        ContextDescriptor cd = actionContext.getContextDescriptor();
        AccountKey ak = CurrentAccountProperty.KEY.getAccountKey(cd);
        if (!actionContext.getAccountKeys().isEmpty())
            ak = actionContext.getAccountKeys().get(0);
        if (ak != null && ak.getAccountId() <= 0)
            ak = null;
        if (ak != null) {
            Account account = AccountAgent.getAccount(cd, ak);
            if (account == null || !UserPassportProperty.lookup(cd).isAllowed(AccountAccess.ADJUST.to(account)))
                ak = null;
        }
        return ak;
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        final AccountKey ak = getAccountKey(actionContext);
        final Instrument instrument = getInstrument(ak, actionContext);
        MouseEvent me = actionContext.getMouseEvent();
        // All three must be present; without a mouse event the action returns and does nothing.
        if (ak == null || instrument == null || me == null)
            return;
        // The dialog is opened through Threads.invokeLater instead of directly inside this call.
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                PositionAdjustDialog.show(actionContext.getContextDescriptor(), ak, instrument, actionType.getDialogTitle());
            }
        });
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        AccountKey ak = getAccountKey(actionContext);
        Instrument instrument = getInstrument(ak, actionContext);
        // The entry is also hidden when the menu is built for a SymbolActionMenuButton.
        if (ak == null || instrument == null || actionContext.getDataContainer() instanceof SymbolActionMenuButton)
            return null;
        return createSimpleActionMenu(actionContext);
    }

    private Instrument getInstrument(AccountKey ak, ActionContext actionContext) {
        ContextDescriptor cd = actionContext.getContextDescriptor();
        // CASH falls back to Instrument.USD when the account cannot be loaded.
        if (actionType == ActionType.CASH) {
            Account account = AccountAgent.getAccount(cd, ak);
            return account == null ? Instrument.USD : account.getBaseCurrency();
        }
        if (actionType == ActionType.FOREX_CASH) {
            Account account = AccountAgent.getAccount(cd, ak);
            // FOREX_CASH yields null, which hides the action, when the account is missing or has
            // no forex account.
            return account == null || !account.hasForexAccount() ? null : account.getForexBaseCurrency();
        }

        // Only POSITION reaches this point; the staff permission lets the user adjust instruments
        // that are not traded symbol types.
        boolean admin = UserPassportProperty.lookup(cd).isAllowed(StaffPermission.SECURITIES_GET_TRADED_MANUAL_INSTRUMENTS);
        FullQuoteEntity fqe = SymbolOrderActionItem.getFullQuoteEntity(actionContext);
        Balance balance = PositionActionItem.getBalance(actionContext);
        Instrument instrument = null;
        // The quote's anchor instrument takes priority; the balance's instrument is used only when
        // there is no anchor and its instrument id is non-zero.
        if (fqe != null && fqe.getAnchorInstrument() != null) {
            instrument = fqe.getAnchorInstrument();
        } else if(balance != null && balance.getInstrumentId() != 0) {
            instrument = balance.getInstrument();
        }
        // && binds tighter than ||, so this reads: null, or forex, or (not a traded type and not
        // admin); e.g. a non-traded instrument passes for an admin but returns null for anyone
        // else, while a forex instrument returns null for everyone.
        if (instrument == null || instrument.isForex()
                || !instrument.isTradedSymbolType() && !admin)
            return null;
        return instrument;
    }

    /**
     * Each type holds its menu label, which also serves as the action name, and its dialog title.
     */
    public enum ActionType {
        CASH(CASH_ACTION_LABEL, CASH_ACTION_TITLE),
        FOREX_CASH(FOREX_CASH_ACTION_LABEL, FOREX_CASH_ACTION_TITLE),
        POSITION(POSITION_ACTION_LABEL, POSITION_ACTION_TITLE);

        private final String label;
        private final String title;

        ActionType(String label, String title) {
            this.label = label;
            this.title = title;
        }

        public String getActionName() {
            return label;
        }

        public String getDialogTitle() {
            return title;
        }
    } 


}
