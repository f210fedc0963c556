/*
 * Returns the screen point at the center of a component's active area, or null when the component
 * is null or not showing.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.dropdown;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Returns the on-screen center of the component's active area as point of interest
 *
 */
public class CenteredPointOfInterestProvider implements PointOfInterestProvider {

    public static final CenteredPointOfInterestProvider INSTANCE = new CenteredPointOfInterestProvider();

    @Override
    public Point getPointOfInterest(JComponent component) {
        if (component == null || !component.isShowing()) {
            return null;
        }
        Point screenLocation = component.getLocationOnScreen();
        if (screenLocation != null) {
            Rectangle activeArea = PointOfInterestResolver.resolveActiveArea(component);
            // Example: a component at screen (100, 200) with active area (10, 0, 40, 20) yields
            // (130, 210).
            screenLocation.translate(activeArea.x + activeArea.width / 2, activeArea.y + activeArea.height / 2);
        }
        return screenLocation;
    }

}
