/*
 * Watches a component's graphicsConfiguration property; the constructor subscribes this listener
 * itself. When the check finds a change, it invalidates the component tree through AwrySwingUtil,
 * revalidates the component and passes the component's window to LAFUtil.packWindowIfNeeded.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import java.awt.GraphicsConfiguration;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class GraphicsChangedListener implements PropertyChangeListener {
    private final JComponent component;

    public GraphicsChangedListener(JComponent component) {
        this.component = component;
        component.addPropertyChangeListener("graphicsConfiguration", this);
    }

    private static boolean isScaleChanged(String name, Object oldValue, Object newValue) {
        // An event with a missing old or new configuration, or an event for another property,
        // never triggers the relayout.
        if (oldValue == null || newValue == null || !"graphicsConfiguration".equals(name))
            return false;

        GraphicsConfiguration newGC = (GraphicsConfiguration) oldValue;
        GraphicsConfiguration oldGC = (GraphicsConfiguration) newValue;

        if (newGC.getDevice() == oldGC.getDevice())
            return true;
        // For configurations on different devices, the result depends on whether their default
        // transforms differ.
        AffineTransform newTx = newGC.getDefaultTransform();
        AffineTransform oldTx = oldGC.getDefaultTransform();
        return !Objects.equals(newTx, oldTx);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (isScaleChanged(e.getPropertyName(), e.getOldValue(), e.getNewValue())) {
            AwrySwingUtil.invalidateTree(component);
            component.revalidate();
            LAFUtil.packWindowIfNeeded(SwingUtilities.getWindowAncestor(component));
        }
    }
}
