/*
 * Replaces Swing's menu selection manager so that popups opened from menu items, and mouse presses
 * inside open menus, adjust the selected path. install swaps an instance into the current
 * AppContext through a reflected private key and returns the previous manager, which uninstall
 * puts back. setSelectedPath grafts a lone popup onto its invoker's path and keeps a global mouse
 * listener registered while any path is selected. eventDispatched and clearSelectedPath shorten
 * the path through setSelectedPath, so the listener bookkeeping stays in one place.
 */
package com.fenvetro.tos.ui.seahorselaf.util.overswing;

import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import sun.awt.AppContext;

public class SeahorseMenuSelectionManager extends MenuSelectionManager implements AWTEventListener {
    private static final String MENU_SELECTION_MANAGER_KEY_FIELD = "MENU_SELECTION_MANAGER_KEY";

    /**
     * Set while setSelectedPath runs; nested calls made during super.setSelectedPath, such as from
     * change listeners, are ignored.
     */
    private boolean adjust;
    /**
     * Tracks registration with the Toolkit, so adding and removing each happen once per change
     * between empty and non-empty paths.
     */
    private boolean awtListenerInstalled;

    @Override
    public void setSelectedPath(MenuElement[] path) {
        if (adjust) {
            return;
        }
        adjust = true;
        try {
            // a lone popup opened from inside a menu is appended to the path of its invoker
            if (path != null && path.length == 1 && path[0] instanceof JPopupMenu) {
                JPopupMenu popup = (JPopupMenu) path[0];
                Component invoker = popup.getInvoker();
                if (invoker != null) {
                    final Class<MenuElement> menuElementClass = MenuElement.class;
                    MenuElement invokerMenuElement = (MenuElement) SwingUtilities.getAncestorOfClass(menuElementClass, invoker);
                    if (invokerMenuElement != null) {
                        MenuElement[] currentPath = getSelectedPath();
                        for (int i = 0; i < currentPath.length; i++) {
                            if (currentPath[i] == invokerMenuElement) {
                                // Example: current path [bar, menu, popupA, item] with the invoker
                                // inside popupA at index 2 gives [bar, menu, popupA, popup], of
                                // length i + 2. If the invoker is not on the path, the lone popup
                                // is set as given.
                                MenuElement[] newPath = new MenuElement[i + 2];
                                System.arraycopy(currentPath, 0, newPath, 0, i + 1);
                                newPath[newPath.length - 1] = path[0];
                                path = newPath;
                                break;
                            }
                        }
                    }
                }
            }
            // Null and empty paths both remove the listener, and the listener is registered before
            // super applies the path.
            updateAWTListener(path == null || path.length == 0);
            super.setSelectedPath(path);
        } finally {
            adjust = false;
        }
    }

    @Override
    public void clearSelectedPath() {
        // With the check on, the path is cut at its first invisible element, so [bar, menu, popup]
        // with popup hidden becomes [bar, menu]. If every element is visible, nothing is cleared.
        if (SeahorseMenuSelectionManagerUtil.shouldCheckPopupVisibility()) {
            MenuElement[] currentPath = getSelectedPath();
            for (int i = 0; i < currentPath.length; i++) {
                if (!currentPath[i].getComponent().isVisible()) {
                    // An invisible first element yields an empty path, which also removes the
                    // mouse listener.
                    MenuElement[] newPath = new MenuElement[i];
                    if (i > 0) {
                        System.arraycopy(currentPath, 0, newPath, 0, i);
                    }
                    setSelectedPath(newPath);
                    return;
                }
            }
        } else {
            super.clearSelectedPath();
        }
    }

    private void updateAWTListener(boolean pathIsEmpty) {
        if (pathIsEmpty && awtListenerInstalled) {
            awtListenerInstalled = false;
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        } else if (!pathIsEmpty && !awtListenerInstalled) {
            awtListenerInstalled = true;
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
        }
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        int type = event.getID();
        Object source = event.getSource();
        if (type == MouseEvent.MOUSE_PRESSED && source instanceof Component) {
            if (AwrySwingUtil.getThisOrAncestorOfClass(JComboBox.class, (Component) source) != null) {
                return; // ignore presses inside combo boxes
            }
            // Components carrying the doNotCancelPopup client property leave the path unchanged.
            if (source instanceof JComponent && (((JComponent) source).getClientProperty("doNotCancelPopup")) != null) {
                return;
            }
            final Class<MenuElement> menuElementClass = MenuElement.class;
            MenuElement el = AwrySwingUtil.getThisOrAncestorOfClass(menuElementClass, (Component) source);
            // Presses on top-level menu bar menus leave the path unchanged.
            if (el != null && !isTopLevelMenuElement(el)) {
                MenuElement[] currentPath = getSelectedPath();
                // The loop stops before the last element, so a press on the deepest popup changes
                // nothing. Otherwise everything after the pressed element is dropped: a press on
                // popup in [bar, menu, popup, sub, subPopup] leaves [bar, menu, popup].
                for (int i = 0; i < currentPath.length - 1; i++) {
                    if (currentPath[i] == el) {
                        MenuElement[] newPath = new MenuElement[i + 1];
                        System.arraycopy(currentPath, 0, newPath, 0, i + 1);
                        setSelectedPath(newPath);
                        return;
                    }
                }
            }
        }
    }

    private static boolean isTopLevelMenuElement(MenuElement el) {
        return el instanceof JMenu && ((JMenu) el).isTopLevelMenu();
    }

    public static Object install() throws NoSuchFieldException, IllegalAccessException {
        return setMenuSelectionManager(new SeahorseMenuSelectionManager());
    }

    public static void uninstall(Object oldMenuSelectionManager) throws NoSuchFieldException, IllegalAccessException {
        setMenuSelectionManager(oldMenuSelectionManager);
    }

    private static Object setMenuSelectionManager(Object newMenuSelectionManager) throws NoSuchFieldException, IllegalAccessException {
        // The current default manager is cleared first, so no menu stays open under the manager
        // being replaced.
        MenuSelectionManager.defaultManager().clearSelectedPath();

        // The key is read from a private static field of MenuSelectionManager, so reflection
        // errors reach the callers of install and uninstall.
        Field field = MenuSelectionManager.class.getDeclaredField(MENU_SELECTION_MANAGER_KEY_FIELD);
        field.setAccessible(true);
        Object key = field.get(null);

        // The previous entry, which may be null, is returned so it can be restored later.
        Object oldValue = AppContext.getAppContext().get(key);
        AppContext.getAppContext().put(key, newMenuSelectionManager);

        return oldValue;
    }
}
