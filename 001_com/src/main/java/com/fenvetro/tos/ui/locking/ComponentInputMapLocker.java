/*
 * Detaches the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT and WHEN_IN_FOCUSED_WINDOW input maps from every
 * Swing component under all open windows, and remembers each removed map per component so unlock()
 * can reattach it. lock() walks each window's component tree recursively, including component
 * popup menus and the items of JMenus. Maps are read through a reflective handle with create set
 * to false, so components that never had a map do not get one. The handle is cached until
 * unlock().
 */
package com.fenvetro.tos.ui.locking;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Disables input maps for JComponents so that user can not interact with the window. <br>
 *      Effectively disables keyboard shortcuts.
 */
class ComponentInputMapLocker {
    /**
     * One saved map per component and condition; components that had no map for a condition have
     * no entry.
     */
    private final Map<JComponent, InputMap> whenAncestorOfFocusedToRestore = new HashMap<>();
    private final Map<JComponent, InputMap> whenInFocusedWindowToRestore = new HashMap<>();
    private MethodHandle inputMapMethod;

    public void lock() {
        for (Window w : Window.getWindows()) {
            lock(w);
        }
    }

    /**
     * Reattaches every saved map, then clears both maps so the next lock() captures fresh state.
     */
    public void unlock() {
        whenAncestorOfFocusedToRestore
            .forEach((component, inputMap) -> component.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap));
        whenInFocusedWindowToRestore
            .forEach((component, inputMap) -> component.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap));

        whenAncestorOfFocusedToRestore.clear();
        whenInFocusedWindowToRestore.clear();
        // Forces a new reflective lookup on the next lock().
        inputMapMethod = null;
    }

    private void lock(Component c) {
        if (c instanceof JComponent) {
            JComponent component = ((JComponent) c);
            doLock(component);

            // A component's popup menu is not one of its children, so it is walked separately.
            JPopupMenu popupMenu = component.getComponentPopupMenu();
            if (popupMenu != null) {
                lock(popupMenu);
            }

        }

        // A JMenu keeps its items in its popup menu rather than among its own components, so
        // getMenuComponents is used instead of the Container branch.
        if (c instanceof JMenu) {
            for (Component child : ((JMenu) c).getMenuComponents()) {
                lock(child);
            }
        } else if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                lock(child);
            }
        }
    }

    private void doLock(JComponent component) {
        InputMap whenAncestorOfFocused = removeInputMap(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // On a second lock() the map is already null, so nothing is stored and the original saved
        // map is kept.
        if (whenAncestorOfFocused != null) {
            whenAncestorOfFocusedToRestore.put(component, whenAncestorOfFocused);
        }

        InputMap whenInFocusedWindow = removeInputMap(component, JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (whenInFocusedWindow != null) {
            whenInFocusedWindowToRestore.put(component, whenInFocusedWindow);
        }
    }

    private InputMap removeInputMap(JComponent component, int condition) {
        InputMap inputMap = getInputMap(component, condition);
        // The map is read before it is cleared, because reading afterwards would return null.
        component.setInputMap(condition, null);
        return inputMap;
    }

    private InputMap getInputMap(JComponent component, int condition) {
        if (inputMapMethod == null) {
            inputMapMethod = lookupInputMapMethod();
        }

        // If the reflective lookup failed, the handle is null and the resulting exception surfaces
        // here as IllegalStateException.
        try {
            boolean create = false;
            // With create set to false the call returns null instead of building an empty map.
            return (InputMap) inputMapMethod.invoke(component, condition, create);
        } catch (Throwable ignored) {
            throw new IllegalStateException("Cannot invoke getInputMap method");
        }
    }

    // Uses the non-public JComponent.getInputMap(int, boolean) so that absent input maps are not created
    private MethodHandle lookupInputMapMethod() {
        try {
            Method method = JComponent.class.getDeclaredMethod("getInputMap", int.class, boolean.class);
            method.setAccessible(true);
            return MethodHandles.lookup().unreflect(method);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException e) {
            // The field stays null, so the lookup is retried on every call to getInputMap, and
            // each call then fails.
            return null;
        }
    }

}
