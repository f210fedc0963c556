/*
 * Menu action that opens the midnight news panel for one symbol in one category. It takes the
 * first symbol in the action context and the first news category the context carries. When the
 * context carries no category, it falls back to the value stored under
 * MTGadget.SELECTED_CATEGORY_KEY for the context descriptor. Without both a symbol and a category,
 * the menu item is omitted and execution does nothing.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.util.MTNewsCategory;

import java.awt.Cursor;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class MTSymbolNewsActionItem extends AbstractActionItem {

    public static final ActionKey SHOW_MIDNIGHT_NEWS = new ActionKey("SHOW_MIDNIGHT_NEWS", ActionGroup.SYMBOL, 1);

    /**
     * base is the component passed to MTNewsPanel.showNews when the action runs.
     */
    MTSymbolNewsActionItem(JComponent base) {
        super(NAME, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.base = base;
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // Returning null means no menu item is offered for contexts lacking a symbol or a
        // category.
        if (getSymbol(actionContext) == null || getCategory(actionContext) == null) {
            return null;
        }
        JMenuItem menuItem = super.createActionMenu(actionContext);

        menuItem.setText(String.format(MENU_ITEM_FORMAT, getSymbol(actionContext)));

        // Bold marks an item whose category came with the context itself rather than from the
        // stored gadget selection.
        if (!actionContext.getMtNewsCategories().isEmpty()) {
            menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
        }
        return menuItem;
    }

    /**
     * Categories carried in the context take precedence over the stored category.
     */
    private static MTNewsCategory getCategory(ActionContext actionContext) {
        if (!actionContext.getMtNewsCategories().isEmpty()) {
            return actionContext.getMtNewsCategories().get(0);
        }
        return MTGadget.SELECTED_CATEGORY_KEY.getValue(actionContext.getContextDescriptor());
    }

    private static String getSymbol(ActionContext actionContext) {
        return actionContext.getSymbols().isEmpty() ? null : actionContext.getSymbols().get(0);
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        String symbol = getSymbol(actionContext);
        MTNewsCategory category = getCategory(actionContext);
        // Uses the same guard as createActionMenu, so a missing symbol or category makes the
        // action a no-op.
        if (symbol == null || category == null) {
            return;
        }
        MTNewsPanel.showNews(actionContext.getContextDescriptor(), base, category, symbol);
    }

    private static final String NAME = LocalizerHook.getString_u(
        "userbase.midnight.MTSymbolNewsActionItem.Name", "Show news");

    private static final String MENU_ITEM_FORMAT = LocalizerHook.getString_u(
        "userbase.midnight.MTSymbolNewsActionItem.MenuItemFormat", "Show news for %s");

    private final JComponent base;
}
