package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Cursor;
import java.util.List;
import java.util.Optional;

import javax.swing.JMenuItem;

/**
 * Action item base class for account-specific user actions.
 * These actions are usually invoked on positions, orders, account cells
 * in Account Monitor or on trade tickets or summaries.
 * Specific action key "group" indicates that action is account-specific.
 *
 * <p>Subclasses shall implement
 * {@link #executeAccountAction(AccountKey, ActionContext)}
 * to implement a specific action.
 * Actions are registered via their {@link ActionKey} for a specific
 * context to have a uniform way to invoke user actions throughout Client UI.
 */
public abstract class AccountActionItem extends AbstractActionItem {
    /**
     * Creating each key registers it with ActionRegistry during class initialization. The weight
     * orders keys within the ACCOUNT group, and getPack is weight / 100, so MENU is pack 0 and 100
     * to 118 are pack 1.
     */
    public static final ActionKey MENU = new ActionKey("AccountMenu", ActionGroup.ACCOUNT, 0);
    public static final ActionKey RISKS = new ActionKey("Risks", ActionGroup.ACCOUNT, 100);
    public static final ActionKey FOREX_RISKS = new ActionKey("ForexRisks", ActionGroup.ACCOUNT, 101);
    public static final ActionKey COMMISSIONS = new ActionKey("Commissions", ActionGroup.ACCOUNT, 102);
    public static final ActionKey SHOW_TRADE_OFFERS = new ActionKey("ShowTradeOffers", ActionGroup.ACCOUNT, 103);
    public static final ActionKey TRANSACTIONS = new ActionKey("Transactions", ActionGroup.ACCOUNT, 104);
    public static final ActionKey USERS = new ActionKey("Users", ActionGroup.ACCOUNT, 105);
    public static final ActionKey ACCOUNT_AUDIT = new ActionKey("AccountAudit", ActionGroup.ACCOUNT, 106);
    public static final ActionKey DESKTOP = new ActionKey("Desktop", ActionGroup.ACCOUNT, 107);
    public static final ActionKey DESKVIEW = new ActionKey("Deskview", ActionGroup.ACCOUNT, 108);
    public static final ActionKey CLOSE_NOTE = new ActionKey("CloseNote", ActionGroup.ACCOUNT, 109);
    public static final ActionKey CREATE_NOTE = new ActionKey("CreateNote", ActionGroup.ACCOUNT, 110);
    public static final ActionKey CHANGE_ACCOUNT = new ActionKey("ChangeAccount", ActionGroup.ACCOUNT, 111);
    public static final ActionKey ASSIGN_REMOVE_ACCOUNT = new ActionKey("AssignRemoveAccount", ActionGroup.ACCOUNT, 112);
    public static final ActionKey CREATE_FOREX_ACCOUNT = new ActionKey("CreateForexAccount", ActionGroup.ACCOUNT, 113);
    public static final ActionKey FOREX_MARGIN_PROFILE = new ActionKey("ForexMarginProfile", ActionGroup.ACCOUNT, 114);
    public static final ActionKey CREATE_FOREX_TRANSFER = new ActionKey("CreateForexTransfer", ActionGroup.ACCOUNT, 115);
    public static final ActionKey SYNC_PROFILE = new ActionKey("SyncProfile", ActionGroup.ACCOUNT, 116);
    public static final ActionKey AUTO_UPDATE_ACCOUNT = new ActionKey("AutoUpdateAccount", ActionGroup.ACCOUNT, 117);
    public static final ActionKey REFRESH_RELATIONSHIPS = new ActionKey("RefreshRelationships", ActionGroup.ACCOUNT, 118);

    /**
     * Weights 201 to 210 form pack 2 (for example 205 / 100 = 2).
     */
    public static final ActionKey REVIEW_CLAIM_ACCOUNT = new ActionKey("ReviewClaimAccount", ActionGroup.ACCOUNT, 201);
    public static final ActionKey REVIEW_TAKE_ACCOUNT = new ActionKey("ReviewTakeAccount", ActionGroup.ACCOUNT, 202);
    public static final ActionKey REVIEW_RELEASE_ACCOUNT = new ActionKey("ReviewReleaseAccount", ActionGroup.ACCOUNT, 203);
    public static final ActionKey REVIEW_NOTE_ACCOUNT = new ActionKey("ReviewNoteAccount", ActionGroup.ACCOUNT, 204);
    public static final ActionKey CLOSE_TRADE_RESTRICTION = new ActionKey("CloseRestriction",ActionGroup.ACCOUNT, 205);
    public static final ActionKey CREATE_TRADE_RESTRICTION = new ActionKey("CreateRestriction",ActionGroup.ACCOUNT, 206);
    public static final ActionKey COPY_CELL = new ActionKey("CopyCell", ActionGroup.ACCOUNT, 207);
    public static final ActionKey RUN_FOREX_SETTLEMENT = new ActionKey("RunForexSettlement", ActionGroup.ACCOUNT, 208);
    public static final ActionKey RUN_FOREX_FINANCING = new ActionKey("RunForexFinancing", ActionGroup.ACCOUNT, 209);
    public static final ActionKey AT_HAND_CURSOR = new ActionKey("AT_HAND_CURSOR", ActionGroup.ACCOUNT, 210);

    /**
     * Registers this item for the key in the given context through the deprecated superclass
     * constructor.
     */
    protected AccountActionItem(String name, ActionKey key, ContextDescriptor cd) {
        super(cd, key, name);
    }

    protected AccountActionItem(String name, ActionKey key, ContextDescriptor cd, Cursor cursor) {
        super(cd, key, name, cursor);
    }

    /**
     * Returns true when action could be executed in a context of a given account.
     * This method is called from {@link #createActionMenu(ActionContext)} and {@link #executeAction(ActionContext)}
     * @param context
     * @return true when action could be executed
     */
    protected boolean isAvailableFor(ActionContext context) {
        // No account key means the action is unavailable.
        AccountKey accountKey = context.getAccountKey();
        if (accountKey == null)
            return false; // no account
        // NgOms accounts pass even when unresolved; any other account must be resolved.
        return accountKey.isNgOmsAccount() || accountKey.isResolved();
    }

    /**
     * Executes action for specified context and account key.
     * @param accountKey  account key for which to execute action.
     * @param context  action context.
     */
    protected abstract void executeAccountAction(AccountKey accountKey, ActionContext context);

    // ====================================== implementation of ActionItem ======================================

    @Override
    public void executeAction(ActionContext context) {
        // Does nothing when the account is not available.
        if (isAvailableFor(context))
            executeAccountAction(context.getAccountKey(), context);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        // Overrides the base gate: isAvailableFor decides here, so overriding isActionAvailable
        // has no effect on this menu.
        return isAvailableFor(context) ?
            createSimpleActionMenu(context) : null;
    }

    // ====================================== static utility methods ======================================

    public static Optional<UserAccountSummary> getUserAccountSummary(ActionContext context) {
        // Only the first list element is examined, through an unchecked cast. Non-list data, an
        // empty list or another first type all give an empty result.
        if (context.getData() instanceof List) {
            List<Object> list = (List<Object>) context.getData();
            if (!list.isEmpty()) {
                Object data = list.get(0);
                if (data instanceof UserAccountSummary) {
                    return Optional.of((UserAccountSummary) data);
                }
            }
        }

        return Optional.empty();
    }
}
