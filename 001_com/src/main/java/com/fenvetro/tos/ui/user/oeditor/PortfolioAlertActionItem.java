/*
 * Offers a "Create portfolio alert" action that opens the alert editor dialog. The action is
 * enabled only when notification settings exist and portfolio alerts are allowed, which needs an
 * alert central permitting them, a nonzero current account, no on-demand mode and a module other
 * than the admin GUI. Both the menu entry and the action itself also require the context data to
 * be a portfolio alert context with an alert field. A forex field additionally needs a current
 * account to be found.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.PortfolioAlertActionContext;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserNotificationProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.Contract;

public class PortfolioAlertActionItem extends AbstractActionItem {

    private static final String ACTION_NAME =
        LocalizerHook.getString_u("userbase.oeditor.PortfolioAlertActionItem.ActionName", "Create portfolio alert");

    /**
     * Key under which this action is registered in the ALERT group with order value 100.
     */
    public static final ActionKey PORTFOLIO_ALERT_KEY = new ActionKey("PORTFOLIO_ALERT_KEY", ActionGroup.ALERT, 100);

    public PortfolioAlertActionItem() {
        super(ACTION_NAME);
    }

    /**
     * Returns true only when alerts are allowed, on-demand mode is off, the editor is non-null and
     * the context data carries an alert field; for a forex field, a current account must also be
     * found.
     */
    @Contract("_, null -> false")
    private static boolean isActionContextCorrect(ActionContext actionContext, OrderEditor editor) {
        if (!portfolioAlertsAllowed(actionContext.getContextDescriptor())) {
            return false;
        }

        if (OnDemandModeProperty.KEY.isOnDemand(actionContext.getContextDescriptor())) {
            return false;
        }

        Object data = actionContext.getData();

        if (editor != null && data instanceof PortfolioAlertActionContext) {
            PortfolioAlertActionContext alertActionContext = (PortfolioAlertActionContext) data;
            if (alertActionContext.getAlertField() != null) {
                return !alertActionContext.getAlertField().isForex() || forexAccountExists(actionContext);
            }
        }
        return false;
    }

    /**
     * Any account returned counts as present; a null lookup result means no forex alert can be
     * offered.
     */
    private static boolean forexAccountExists(ActionContext actionContext) {
        AccountSummary account =
            OrderConfirmationDialog.getCurrentAccount(actionContext.getContextDescriptor(), null, true);
        return account != null;
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        ContextDescriptor cd = actionContext.getContextDescriptor();
        // The enabled check runs before the shared dialog is fetched or created.
        if (!isEnabled(actionContext)) {
            return;
        }

        AlertEditorDialog editor = AlertEditorDialog.getOrCreate(cd);
        if (isActionContextCorrect(actionContext, editor)) {
            editor.showDialog(actionContext);
        }
    }

    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        ContextDescriptor cd = context.getContextDescriptor();
        // On-demand mode is checked here before getOrCreate, so no alert dialog is created just to
        // build the menu; in that mode the menu item is omitted, as it is for an unsuitable
        // context.
        if (OnDemandModeProperty.KEY.isOnDemand(cd)) {
            return null;
        }

        AlertEditorDialog editor = AlertEditorDialog.getOrCreate(cd);
        if (isActionContextCorrect(context, editor)) {
            JMenuItem menu = createSimpleActionMenu(context);
            // The plain menu item from the base class gets the alert icon.
            menu.setIcon(TosIconFactory.getAlertIcon());
            return menu;
        }
        return null;
    }

    public static boolean portfolioAlertsAllowed(ContextDescriptor cd) {
        if (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)) {
            return false;
        }
        AlertCentral central = AlertCentral.lookup(cd);
        if ((central != null) && central.isPortfolioAlertAllowed()) {
            // A current account id of 0 is treated as no selected account, which disables
            // portfolio alerts.
            return (CurrentAccountProperty.KEY.getAccountId(cd) != 0) && !OnDemandModeProperty.KEY.isOnDemand(cd);
        }
        return false;
    }

    @Override
    public boolean isEnabled(ActionContext context) {
        ContextDescriptor cd = context.getContextDescriptor();
        // A null context descriptor or missing notification settings disables the action before
        // the alert checks run.
        return (cd != null)
            && (UserNotificationProperties.KEY.getValue(cd) != null)
            && portfolioAlertsAllowed(cd);
    }

}
