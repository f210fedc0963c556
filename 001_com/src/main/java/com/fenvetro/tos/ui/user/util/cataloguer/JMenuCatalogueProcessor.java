/*
 * Builds a Swing menu tree from a catalogue: each branch becomes a JMenu and each leaf entry a
 * JMenuItem. A stack holds the menus being filled. processBranch pushes its menu, lets every child
 * call back into this processor through process(), then pops, so catalogue nesting becomes menu
 * nesting. Items added while the stack is empty go straight into the popup menu.
 */
package com.fenvetro.tos.ui.user.util.cataloguer;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * JMenuCatalogueProcessor can be used for management of creation of menu items
 * default implementation can be overridden to use other classes for menu items
 */
public class JMenuCatalogueProcessor implements CatalogueProcessor {

    /**
     * The root menu is pushed at once, so the stack is never empty here and every top-level item
     * goes into this menu.
     */
    public JMenuCatalogueProcessor(JMenu menu) {
        if (menu == null)
            throw new IllegalArgumentException("Illegal menu value: " + menu);

        stack = new LinkedList<>();
        stack.addLast(menu);
    }
    public JMenuCatalogueProcessor(JPopupMenu popupMenu) {
        if (popupMenu == null)
            throw new IllegalArgumentException("Illegal popup menu value: " + popupMenu);

        this.popupMenu = popupMenu;
        stack = new LinkedList<>();
    }

    /**
     * A null from an overriding createMenuItem leaves the entry out of the menu.
     */
    public void processEntry(CatalogueEntry entry) {
        JMenuItem menuItem = createMenuItem(entry);
        if (menuItem != null) {
            addMenuItem(menuItem);
        }
    }

    public void processBranch(CatalogueBranch branch) {
        JMenu menu = UIName.set(new JMenu(branch.getName()), MENU);
        addMenuItem(menu);
        // The submenu is added to its parent before it is pushed, so it lands in the enclosing
        // menu rather than in itself.
        stack.addLast(menu);
        for (Iterator<CatalogueEntry> iterator = branch.children(); iterator.hasNext();) {
            CatalogueEntry entry = iterator.next();
            entry.process(this);
        }
        stack.removeLast();
    }

    protected JMenuItem createMenuItem(CatalogueEntry entry) {
        return UIName.set(new JMenuItem(entry.getName()), MENU_ITEM);
    }

    private void addMenuItem(JMenuItem menuItem) {
        if (stack.isEmpty()) {
            popupMenu.add(menuItem);
        } else {
            stack.getLast().add(menuItem);
        }
    }
    private LinkedList<JMenu> stack;
    private JPopupMenu popupMenu = null;

    private static final String MENU_ITEM = "JMenuCatalogueProcessor.1";
    private static final String MENU = "JMenuCatalogueProcessor.2";
}
