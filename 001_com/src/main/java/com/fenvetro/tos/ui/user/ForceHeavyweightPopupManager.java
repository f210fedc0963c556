/*
 * Turns the popup factory's force-heavyweight flag on while at least one registered component is
 * showing, and off otherwise. The flag is recomputed when a component is registered or
 * deregistered, when a registered component's showing state changes, and when the look and feel
 * changes. The single INSTANCE keeps registrations in a WeakHashMap used as a set, so components
 * referenced only from here can be garbage collected.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.ui.seahorselaf.util.overswing.SeahorsePopupFactory;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.UIManager;

/**
 * Manages the {@link SeahorsePopupFactory#setForceHeavyweight(boolean)} flag.
 */
public class ForceHeavyweightPopupManager {
    public static final ForceHeavyweightPopupManager INSTANCE = new ForceHeavyweightPopupManager();

    /**
     * Placeholder value: only whether a key is present matters.
     */
    private static final Object MAPPED_VALUE = new Object();

    private final Map<Component, Object> registry = new WeakHashMap<>();
    private final HierarchyListener hierarchyListener = this::hierarchyChanged;

    private ForceHeavyweightPopupManager() {
        // After a look-and-feel change the flag is applied again.
        UIManager.addPropertyChangeListener(evt -> {
            if ("lookAndFeel".equals(evt.getPropertyName())) {
                updatePopups();
            }
        });
    }

    public void register(Component component) {
        // put returns null only for a new key, so registering the same component twice adds no
        // second listener.
        boolean changed = registry.put(component, MAPPED_VALUE) == null;
        if (changed) {
            component.addHierarchyListener(hierarchyListener);
            updatePopups();
        }
    }

    public void deregister(Component component) {
        boolean changed = registry.remove(component) != null;
        if (changed) {
            component.removeHierarchyListener(hierarchyListener);
            updatePopups();
        }
    }

    private void hierarchyChanged(HierarchyEvent e) {
        // Only showing-state changes trigger a recompute; other hierarchy changes are ignored.
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
            updatePopups();
        }
    }

    private void updatePopups() {
        SeahorsePopupFactory.setForceHeavyweight(isForceHeavyweight());
    }

    private boolean isForceHeavyweight() {
        // An empty registry, or one where no component is showing, yields false.
        return registry.keySet().stream()
            .anyMatch(Component::isShowing);
    }
}
