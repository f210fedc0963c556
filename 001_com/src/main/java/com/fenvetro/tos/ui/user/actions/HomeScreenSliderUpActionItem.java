/*
 * SliderUpActionItem built from the same arguments whose createActionMenu returns null, so
 * ActionRegistry.createActionMenu skips it and it never appears in popup menus.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Component;

import javax.swing.JMenuItem;

public class HomeScreenSliderUpActionItem extends SliderUpActionItem {
    public HomeScreenSliderUpActionItem(ContextDescriptor cd, Component component, String name, boolean menuItem,
            boolean allowEmptySymbol) {
        super(cd, component, name, menuItem, allowEmptySymbol);
    }

    /**
     * This action item does not provide default menu item.
     */
    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        return null;
    }
}
