/*
 * Action item that opens the action popup menu for a fixed ActionGroup when executed and
 * contributes no menu item itself.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.Cursor;

import javax.swing.JMenuItem;

public class MenuActionItem extends AbstractActionItem {
    public static final String MENU = LocalizerHook.getString_u("userbase.actions.MenuActionItem.Menu",  "Menu");

    private final ActionGroup group;

    public MenuActionItem(ActionGroup group, Cursor cursor) {
        super(MENU, cursor);
        this.group = group;
    }

    @Override
    public void executeAction(ActionContext action_context) {
        // The new context copies descriptor, data, container and mouse event, adding this item's
        // group and no key, so the popup opens at the same event.
        ActionRegistry.showActionMenu(new ActionContext(action_context.getContextDescriptor(), group, null,
                action_context.getData(), action_context.getDataContainer(), action_context.getMouseEvent()));
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        // Menu action item does not provide default menu item.
        return null;
    }
}
