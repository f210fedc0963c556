/*
 * Offers a context action that pops up a breakdown of miscellaneous fees for a futures statement
 * with a nonzero system fee. isAvailable controls the menu item, the cursor and execution alike.
 * executeAction takes the first statement in the context and wraps it in a
 * SingleAccountFeesBreakdownProvider. It then shows a FeesBreakdownPanel in a details popup at the
 * component that received the mouse event.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import java.awt.Cursor;

import javax.swing.JMenuItem;

/**
 * <p>The class is responsible for the implementation of "Fees Breakdown" popup window.</p>
 */
public class FeesBreakdownActionItem extends AbstractActionItem {

    private static final Cursor CURSOR = CursorInfo.ACCOUNT_COMMISSIONS.getCursor();
    /**
     * Key placing this action in the POSITION group.
     */
    public static final ActionKey FEES_BREAKDOWN = new ActionKey("FEES_BREAKDOWN", ActionGroup.POSITION, 1);

    /**
     * The method creates the "Fees Breakdown" action item.
     */
    public FeesBreakdownActionItem(ContextDescriptor cd) {
        super(NAME, CURSOR);
    }

    /**
     * Returns null when the statement doesn't qualify, so no menu item is shown.
     */
    public JMenuItem createActionMenu(ActionContext context) {
        return isAvailable(context)
                ? createSimpleActionMenu(context)
                : null;
    }

    public void executeAction(ActionContext actionContext) {
        // Repeated here so that execution also does nothing when the statement doesn't qualify.
        if (!isAvailable(actionContext))
            return;

        Statement statement = actionContext.getStatements().get(0);

        FeesBreakdownProvider feesBreakdownProvider = SingleAccountFeesBreakdownProvider.forStatement(statement);

        FeesBreakdownPanel fPanel = UIName.set(new FeesBreakdownPanel(feesBreakdownProvider), "FeesBreakdownActionItem.1");
        DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(TITLE, fPanel), "FeesBreakdownActionItem.2");
        // The popup is anchored to the component of the context's mouse event, so the context must
        // carry one.
        SeahorsePopupUtil.popup(popupMenu, actionContext.getMouseEvent().getComponent());
    }

    private final static String NAME = LocalizerHook.getString_u("usermonitor.accntstmt.FeesBreakdownActionItem.Name", "Misc Fees Breakdown");
    private static final String TITLE = LocalizerHook.getString_u("usermonitor.accntstmt.FeesBreakdownActionItem.Title", "Misc Fees Breakdown");

    /**
     * Requires at least one statement and examines only the first. It must be non-null, a futures
     * statement, and have a system fee that is neither NaN nor zero.
     */
    private static boolean isAvailable(ActionContext actionContext) {
        if (actionContext.getStatements().size() < 1) {
            return false;
        }
        Statement st = actionContext.getStatements().get(0);
        return st != null
                && st.isFuturesStatement()
                && !Double.isNaN(st.getSystemFee()) && st.getSystemFee() != 0;
    }

    @Override
    public Cursor getActionCursor(ActionContext actionContext) {
        // Returns a null cursor when unavailable, matching createActionMenu.
        return isAvailable(actionContext)
                ? super.getActionCursor(actionContext)
                : null;
    }

}
