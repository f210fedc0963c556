/*
 * Context-menu action that pops up a small table explaining an account's balance. isAvailable
 * gates the menu item, the cursor and execution alike. It needs a mouse event, context, account
 * key and known account, and it rejects futures statements and NG OMS accounts hovered before the
 * agent's end day. It then requires at least one of the item's rules to be visible. On execution
 * the fixed summary rows are narrowed by whether the hovered statement's trade day is today or
 * later and by the futures-cash check, then shown in a CashBalanceExplainPanel inside a details
 * popup on the clicked component.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.FuturesStatement;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.TimeDef;

import java.awt.Cursor;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.JMenuItem;

public class CashBalanceExplainActionItem extends AbstractActionItem {
    /**
     * Candidate rows in display order; executeAction filters this array, while the constructor's
     * rules only decide availability.
     */
    public static final AccountDisplayingRule[] SUMMARY_ROWS = {
        AccountDisplayingRule.MONEY_MARKET_BALANCE,
        AccountDisplayingRule.MONEY_MARKET_WITHOUT_ACC_INT,
        AccountDisplayingRule.CASH_BALANCE,
        AccountDisplayingRule.MARGIN_BALANCE,
        AccountDisplayingRule.SHORT_BALANCE,
        AccountDisplayingRule.ACCRUED_INTEREST,
        AccountDisplayingRule.FUTURES_CASH,
    };
    /**
     * The current-day view drops the plain money market balance; the historical view instead drops
     * the variant without accrued interest and the accrued interest row.
     */
    private static final Predicate<AccountDisplayingRule> CURRENT_ROWS_PREDICATE =
            rule -> rule != AccountDisplayingRule.MONEY_MARKET_BALANCE;
    private static final Predicate<AccountDisplayingRule> HISTORICAL_ROWS_PREDICATE =
            rule -> rule != AccountDisplayingRule.MONEY_MARKET_WITHOUT_ACC_INT &&
                    rule != AccountDisplayingRule.ACCRUED_INTEREST;
    private static final Predicate<AccountDisplayingRule> FUTURES_CASH_EXCLUDED_PREDICATE =
            rule -> rule != AccountDisplayingRule.FUTURES_CASH;

    public static final ActionKey EXPLAIN_BALANCE = new ActionKey("EXPLAIN_BALANCE", ActionGroup.LOCAL, 303);

    protected static final String NAME = LocalizerHook.getString_u("usermonitor.accntstmt.CashBalanceExplainActionItem.Name", "Explain balance");
    protected static final String TITLE = LocalizerHook.getString_u("usermonitor.accntstmt.CashBalanceExplainActionItem.Title", "Explain Balance");
    protected static final Cursor CURSOR = CursorInfo.TOS_EXPL_BALANCE.getCursor();

    private final AccountStatementAgent agent;
    private final AccountDisplayingRule[] rules;

    /**
     * The rules array is kept as passed; an empty array makes isAvailable always return false.
     */
    public CashBalanceExplainActionItem(AccountStatementAgent agent, AccountDisplayingRule... rules) {
        super(NAME, CURSOR);
        this.agent = agent;
        this.rules = rules;
    }

    /**
     * Returns null rather than a menu item when isAvailable fails.
     */
    public JMenuItem createActionMenu(ActionContext context) {
        return isAvailable(context) ? createSimpleActionMenu(context) : null;
    }

    @Override
    public Cursor getActionCursor(ActionContext actionContext) {
        return isAvailable(actionContext) ? super.getActionCursor(actionContext) : null;
    }

    public void executeAction(ActionContext actionContext) {
        if (!isAvailable(actionContext))
            return;
        ContextDescriptor cd = actionContext.getContextDescriptor();

        // The account used below is the agent's current account, not the one isAvailable looked up
        // from the context's account key.
        if (!agent.isInitialized())
            return;
        Account account = agent.getCurrentAccount();
        if (account == null)
            return;
        // Example: hovering today's statement for an account with no assigned futures account
        // keeps MONEY_MARKET_WITHOUT_ACC_INT, CASH_BALANCE, MARGIN_BALANCE, SHORT_BALANCE and
        // ACCRUED_INTEREST.
        AccountDisplayingRule[] rules = Arrays.stream(CashBalanceExplainActionItem.SUMMARY_ROWS)
                .filter(rule -> isForCurrentDayOrLater(actionContext) ? CURRENT_ROWS_PREDICATE.test(rule)
                        : HISTORICAL_ROWS_PREDICATE.test(rule))
                .filter(rule -> isFuturesCashIncluded(account, cd) || FUTURES_CASH_EXCLUDED_PREDICATE.test(rule))
                .toArray(AccountDisplayingRule[]::new);
        CashBalanceExplainPanel panel = UIName.set(new CashBalanceExplainPanel(cd, account, rules), "CashBalanceExplainActionItem.2");
        //noinspection HardCodedStringLiteral
        DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(TITLE, panel), "CashBalanceExplainActionItem.3");

        // The mouse event is non-null here because isAvailable checked it.
        SeahorsePopupUtil.popup(popupMenu, actionContext.getMouseEvent().getComponent());
    }

    private boolean isAvailable(ActionContext actionContext) {
        if (actionContext.getMouseEvent() == null)
            return false;
        if (actionContext.getContextDescriptor() == null)
            return false;
        if (actionContext.getAccountKey() == null)
            return false;
        Account account = AccountAgent.getAccount(actionContext.getContextDescriptor(), actionContext.getAccountKey());
        if (account == null)
            return false;
        if (isForFuturesStatement(actionContext))
            return false;

        // NG OMS accounts get the action only when the hovered day is at or after the agent's end
        // day.
        if (account.isNgOmsAccount() && !isForEndDateOrLater(actionContext))
            return false;

        // A single visible rule is enough to make the action available.
        for (AccountDisplayingRule rule : rules) {
            if (rule.isVisible(account, actionContext.getContextDescriptor()))
                return true;
        }

        return false;
    }

    private static boolean isForFuturesStatement(ActionContext actionContext) {
        // Only the first statement is inspected.
        return !(actionContext.getStatements().isEmpty()) && actionContext.getStatements().get(0) instanceof FuturesStatement;
    }

    private boolean isForEndDateOrLater(ActionContext actionContext) {
        return getHoverDayId(actionContext) >= agent.getToDayId();
    }

    private static boolean isForCurrentDayOrLater(ActionContext actionContext) {
        return getHoverDayId(actionContext) >= TimeDef.SERVER.today().day_id;
    }

    private static int getHoverDayId(ActionContext actionContext) {
        // With no statements the day id falls back to 0, so both day comparisons fail unless the
        // compared day id is 0 or less.
        return actionContext.getStatements().stream().findFirst().map(Statement::getTradeDayId).orElse(0);
    }

    /**
     * True only when the account has an assigned futures account and the user's passport does not
     * allow FUTURES_CASH_BALANCE; when false, executeAction drops the FUTURES_CASH row.
     */
    private static boolean isFuturesCashIncluded(Account account, ContextDescriptor cd) {
        return account.hasAssignedFuturesAccount() && !UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FUTURES_CASH_BALANCE);
    }
}
