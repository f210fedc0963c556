/*
 * Popup menu built from groups of items, with a separator before each group after the first; an
 * empty group adds nothing, not even a separator.
 */
package com.fenvetro.tos.ui.user.plaf;

import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class GroupPopupMenu extends JPopupMenu {
    public void addGroup(List<JMenuItem> items) {
        if (!items.isEmpty()) {
            if (getSubElements().length > 0) {
                addSeparator();
            }
            for (JMenuItem item : items) {
                add(item);
            }
        }
    }
}
