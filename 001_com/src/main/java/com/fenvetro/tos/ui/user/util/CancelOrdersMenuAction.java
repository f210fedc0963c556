/*
 * Serves as a button's action listener: each time it fires, it shows a popup of cancel-orders menu
 * items directly beneath the component that fired it. The items are rebuilt from
 * CancelOrdersMenuItemsProvider on every click.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CancelOrdersMenuAction implements ActionListener {

    /**
     * Holds the dialog parent and context; the provider reads order counts every time it builds
     * the items.
     */
    private final CancelOrdersMenuItemsProvider menuItemsProvider;

    public CancelOrdersMenuAction(Component confirmDialogParent, ContextDescriptor cd) {
        menuItemsProvider = new CancelOrdersMenuItemsProvider(confirmDialogParent, cd);
    }

    private void showMenu(Component c) {
        JPopupMenu menu = UIName.set(new JPopupMenu(), "CancelOrdersMenuAction.1");

        // Fetching the items on each click keeps the order counts current.
        List<List<JMenuItem>> menuItemGroups = menuItemsProvider.getMenuItems();
        for (List<JMenuItem> menuItemGroup: menuItemGroups) {
            // If the menu (popup) has items, add a separator between groups
            if (menu.getSubElements().length > 0) menu.addSeparator();

            for (JMenuItem item: menuItemGroup)
                menu.add(item);
        }

        // Places the popup's top edge two pixels below the bottom of the source component.
        menu.show(c, 0, c.getHeight() + 2);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be a Component, or the cast throws ClassCastException.
        showMenu((Component)e.getSource());
    }
}
