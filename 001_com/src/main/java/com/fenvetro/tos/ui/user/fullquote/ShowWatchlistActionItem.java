/*
 * Registers the F3 action that points the context's full quote layout at a watchlist id passed as
 * action data and brings that layout to the front. Nothing happens when the context has no quote
 * layout or the data is not an Integer, and the action offers no menu item.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

public class ShowWatchlistActionItem extends AbstractActionItem {
    private static final String SHOW_WATCHLIST_NAME = LocalizerHook.getString_u(
        "userbase.fullquote.ShowWatchlistActionItem.ShowWatchlistName", "Show watchlist");

    @NonNls
    public static final ActionKey SHOW_WATCHLIST =
        new ActionKey("SHOW_WATCHLIST", ActionGroup.LOCAL, KeyEvent.VK_F3);

    public ShowWatchlistActionItem() {
        super(SHOW_WATCHLIST_NAME);
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        FullQuoteLayout fullQuoteLayout = (FullQuoteLayout) LayoutType.QUOTE.getKey()
            .getValue(actionContext.getContextDescriptor());
        // No quote layout is registered for this context, so there is nothing to switch.
        if (fullQuoteLayout == null) {
            return;
        }

        // Data of any other type, or null, is ignored without changing the layout.
        if (actionContext.getData() instanceof Integer) {
            Integer watchlistID = (Integer) actionContext.getData();
            fullQuoteLayout.setWatchListID(watchlistID);
            Util.toFront(fullQuoteLayout);
        }
    }

    /**
     * Null means this action contributes no menu entry; it is reached only through its key or by
     * direct execution.
     */
    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        return null;
    }
}
