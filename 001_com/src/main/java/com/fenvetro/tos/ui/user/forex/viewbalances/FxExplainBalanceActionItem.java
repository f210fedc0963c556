/*
 * Adds an "explain balance" action that, when invoked from a mouse event whose context carries
 * forex statement balances, opens a details popup listing those balances at the clicked component.
 * One private check gates all three overrides, so the cursor, the menu item and the action itself
 * appear or run only when both the mouse event and the balance list are present.
 */
package com.fenvetro.tos.ui.user.forex.viewbalances;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.forex.statement.FxStatementBalance;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import java.awt.Cursor;
import java.util.List;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

public class FxExplainBalanceActionItem extends AbstractActionItem {
    @NonNls
    public static final ActionKey EXPLAIN_BALANCE = new ActionKey("EXPLAIN_BALANCE", ActionGroup.LOCAL, 300);
    private static final String NAME = LocalizerHook.getString_u("userbase.forex.viewbalances.FxExplainBalanceActionItem.ExplainBalance", "Explain balance");
    private static final String TITLE = LocalizerHook.getString_u("userbase.forex.viewbalances.FxExplainBalanceActionItem.ExplainBalance", "Explain Balance");
    private static final Cursor CURSOR = CursorInfo.TOS_EXPL_BALANCE.getCursor();

    public FxExplainBalanceActionItem() {
        super(NAME, CURSOR);
    }

    @Override
    public Cursor getActionCursor(ActionContext actionContext) {
        // Returns null instead of the inherited cursor whenever the context fails the availability
        // check, and createActionMenu below does the same for the menu item.
        return isAvailable(actionContext) ? super.getActionCursor(actionContext) : null;
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        return isAvailable(actionContext) ? super.createActionMenu(actionContext) : null;
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        // The check must come first: it guarantees that the mouse event used below to anchor the
        // popup and the balance list handed to the panel are both non-null.
        if (!isAvailable(actionContext))
            return;

        ContextDescriptor cd = actionContext.getContextDescriptor();
        List<FxStatementBalance> fxBalances = actionContext.getFxStatementBalances();
        final FxExplainBalancePanel panel =
                UIName.set(new FxExplainBalancePanel(cd, fxBalances),
                        "FxExplainBalanceActionItem.1");
        final DetailsPopupMenu popupMenu =
                UIName.set(new DetailsPopupMenu(TITLE, panel), "FxExplainBalanceActionItem.2");

        SeahorsePopupUtil.popup(popupMenu, actionContext.getMouseEvent().getComponent());
    }

    private static boolean isAvailable(ActionContext actionContext) {
        // A mouse event is required because its component is where executeAction shows the popup.
        if (actionContext.getMouseEvent() == null)
            return false;
        return actionContext.getFxStatementBalances() != null;
    }
}
