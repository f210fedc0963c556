/*
 * Adds a "Financing Details" action that, for a forex statement whose correction is a DOI balance
 * correction, opens a popup showing that correction's details at the clicked component. A single
 * availability check gates the cursor, the menu item and execution, and the same check makes the
 * downcast in execution succeed. The popup title also serves as the action's display name.
 */
package com.fenvetro.tos.ui.user.forex.viewbalances;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.forex.statement.ForexStatement;
import com.fenvetro.tos.data.forex.statement.FxDoiBalanceCorrection;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import java.awt.Cursor;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

public class FxExplainDoiBalanceActionItem extends AbstractActionItem {
    @NonNls
    public static final ActionKey EXPLAIN_BALANCE_DOI = new ActionKey("EXPLAIN_BALANCE_DOI", ActionGroup.LOCAL, 300);

    private static final String POPUP_TITLE = LocalizerHook.getString_u("userbase.forex.viewbalances.FxExplainDoiBalanceActionItem.FinancingDetails", "Financing Details");
    private static final Cursor CURSOR = CursorInfo.TOS_EXPL_BALANCE.getCursor();

    public FxExplainDoiBalanceActionItem() {
        super(POPUP_TITLE, CURSOR);
    }

    @Override
    public Cursor getActionCursor(ActionContext actionContext) {
        // Returns null instead of the inherited cursor when the check fails, and createActionMenu
        // below does the same for the menu item.
        return isAvailable(actionContext) ? super.getActionCursor(actionContext) : null;
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        return isAvailable(actionContext) ? super.createActionMenu(actionContext) : null;
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        if (!isAvailable(actionContext))
            return;

        ForexStatement chosenStatement = actionContext.getForexStatement();
        // The cast cannot fail here, because isAvailable has just confirmed that the correction is
        // an FxDoiBalanceCorrection.
        final FxExplainDoiPanel panel = UIName.set(
                new FxExplainDoiPanel((FxDoiBalanceCorrection)chosenStatement.getCorrection()),
                "FxExplainDoiBalanceActionItem.2");
        final DetailsPopupMenu popupMenu =
                UIName.set(new DetailsPopupMenu(POPUP_TITLE, panel), "FxExplainDoiBalanceActionItem.1");

        SeahorsePopupUtil.popup(popupMenu, actionContext.getMouseEvent().getComponent());
    }

    private static boolean isAvailable(ActionContext actionContext) {
        if (actionContext.getMouseEvent() == null)
            return false;
        // instanceof is false for a null correction, so a statement with no correction is
        // unavailable too; getForexStatement is called twice, once for the null test and once for
        // the correction.
        return actionContext.getForexStatement() != null &&
                actionContext.getForexStatement().getCorrection() instanceof FxDoiBalanceCorrection;
    }
}
