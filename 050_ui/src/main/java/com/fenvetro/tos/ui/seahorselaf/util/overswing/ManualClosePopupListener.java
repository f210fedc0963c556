/*
 * Mouse listener that, on a press on a JComponent, trims or closes the menus open in the default
 * MenuSelectionManager. It walks the selected path from the deepest element upward and keeps the
 * path up to the first element whose component or invoker contains the pressed component. If no
 * element matches, every menu is closed and the pressed component requests focus. A single shared
 * instance is exposed.
 */
package com.fenvetro.tos.ui.seahorselaf.util.overswing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Listens for presses on {@link JComponent}s and closes the popups of {@link MenuSelectionManager}
 * that are not related to the pressed component.
 */
public class ManualClosePopupListener extends MouseAdapter {

    public static final ManualClosePopupListener INSTANCE = new ManualClosePopupListener();

    private ManualClosePopupListener() {
    }


    @Override
    public void mousePressed(MouseEvent e) {
        if (!(e.getSource() instanceof JComponent)) {
            return;
        }

        JComponent source = (JComponent)e.getSource();
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        if (path.length > 0) {
            // For example, with four elements on the path, a match at index 2 keeps the first
            // three and drops the last one, while a match at index 3 changes nothing.
            int i = path.length - 1;
            while (i >= 0) {
                MenuElement element = path[i];
                if (SwingUtilities.isDescendingFrom(source, getInvoker(element))
                    || SwingUtilities.isDescendingFrom(source, element.getComponent()))
                {
                    if (i < path.length - 1) {
                        // hide submenus of menus related to e.getSource().
                        MenuElement[] newSelection = new MenuElement[i + 1];
                        System.arraycopy(path, 0, newSelection, 0, i + 1);
                        MenuSelectionManager.defaultManager().setSelectedPath(newSelection);
                    }
                    return;
                }
                i--;
            }
            // hide all menus
            MenuSelectionManager.defaultManager().clearSelectedPath();
            source.requestFocus();
        }
    }

    /**
     * Only JPopupMenu and SeahorseMenu expose an invoker; any other element yields null here.
     */
    private static Component getInvoker(MenuElement element) {
        if (element instanceof JPopupMenu) {
            return ((JPopupMenu)element).getInvoker();
        } else if (element instanceof SeahorseMenu) {
            return ((SeahorseMenu)element).getInvoker();
        }
        return null;
    }
}
