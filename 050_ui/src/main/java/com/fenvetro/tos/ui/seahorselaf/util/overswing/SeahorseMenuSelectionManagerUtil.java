package com.fenvetro.tos.ui.seahorselaf.util.overswing;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

public class SeahorseMenuSelectionManagerUtil {

    private static final String CLASS_JPOPUPMENU = "javax.swing.JPopupMenu";
    private static final String METHOD_SET_VISIBLE = "setVisible";

    private SeahorseMenuSelectionManagerUtil() {
    }

    /**
     * Removes a {@link MenuElement} and all elements after it from the {@link MenuSelectionManager}'s selected path.
     *
     * @param menuElement menu element to find and remove
     * @return true if the element was present in the selected path and removed
     */
    public static boolean hideMenuElement(MenuElement menuElement) {
        MenuSelectionManager manager = MenuSelectionManager.defaultManager();
        MenuElement[] selection = manager.getSelectedPath();
        // Elements are compared by identity, and the first match wins.
        for (int i = 0; i < selection.length; i++) {
            if (selection[i] == menuElement) {
                // The new path has length i, so the matched element and everything deeper are
                // dropped. A match at index 0 clears the path.
                MenuElement[] newSelection = new MenuElement[i];
                System.arraycopy(selection, 0, newSelection, 0, i);
                manager.setSelectedPath(newSelection);
                return true;
            }
        }
        return false;
    }

    /**
     * @return the last element in the current selection of {@link MenuSelectionManager#defaultManager()},
     * or {@code null}, if nothing is selected at the moment
     */
    public static MenuElement getLastMenuElement() {
        MenuElement[] selectedPath = MenuSelectionManager.defaultManager().getSelectedPath();
        if (selectedPath.length > 0) {
            // The deepest open element.
            return selectedPath[selectedPath.length - 1];
        }
        return null;
    }


    // true if the current call comes from within JPopupMenu.setVisible
    static boolean shouldCheckPopupVisibility() {
        // Scans the whole current stack by class and method name. It matches only while
        // JPopupMenu's own setVisible frame is active, at any depth.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTraceElements) {
            if (CLASS_JPOPUPMENU.equals(element.getClassName())
                && METHOD_SET_VISIBLE.equals(element.getMethodName())) {
                return true;
            }
        }
        return false;
    }
}
