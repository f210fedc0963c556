/*
 * Recomputes a component's opaque flag from its background, as decided by calcComponentOpaque. It
 * runs once on install and again whenever background, border or opaque changes. Calling setOpaque
 * fires another opaque change back into propertyChange, and a per-component client property blocks
 * that reentry.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.common.properties;

import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;

/**
 * Keeps component opaqueness in sync with its background, border and opaque properties
 */
public class OpaqueTracker implements Tracker {

    /**
     * Client property key marking an opacity update in progress on that component.
     */
    private static final String PROPERTY_UPDATING = "opaqueTrackerUpdating";

    @Override
    public void install(JComponent component) {
        updateOpaqueProperty(component);
        component.addPropertyChangeListener(this);
    }

    @Override
    public void uninstall(JComponent component) {
        component.removePropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        if ("background".equals(prop) || "border".equals(prop) || "opaque".equals(prop)) {
            updateOpaqueProperty((JComponent) evt.getSource());
        }
    }

    public static void updateOpaqueProperty(JComponent component) {
        // The opaque change fired by setOpaque below lands here and stops.
        if (component.getClientProperty(PROPERTY_UPDATING) == Boolean.TRUE) {
            return;
        }

        Color background = component.getBackground();
        boolean opaque = AwrySwingUtil.calcComponentOpaque(component, background);

        if (component.isOpaque() != opaque) {
            try {
                component.putClientProperty(PROPERTY_UPDATING, Boolean.TRUE);
                component.setOpaque(opaque);
            } finally {
                // Cleared in finally, so a throwing setOpaque cannot block later updates.
                component.putClientProperty(PROPERTY_UPDATING, null);
            }

            // A subclass may override setOpaque and ignore the request; that case is only
            // reported.
            if (component.isOpaque() != opaque) {
                System.err.println("Component reject set opaque " + component);
            }
        }
    }

}
