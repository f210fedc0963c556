/*
 * Keeps per-component overrides of the point of interest and the active area as client properties,
 * and resolves both on demand. The two override methods write the properties that resolve and
 * resolveActiveArea check first, so an override set beforehand wins over anything computed.
 * Passing null to a setter removes the property, as putClientProperty does, which restores the
 * computed value.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.dropdown;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class PointOfInterestResolver {

    private static final String POI_FLAG = "PointOfInterest";
    private static final String POI_AREA_FLAG = "PointOfInterestArea";

    private PointOfInterestResolver() {
        // not instantiable
    }

    public static void overridePointOfInterest(final JComponent c, final Point p) {
        c.putClientProperty(POI_FLAG, p);
    }

    public static void overrideActiveArea(final JComponent c, final Rectangle r) {
        c.putClientProperty(POI_AREA_FLAG, r);
    }

    /**
     * The checks run in a fixed order: the client-property override, then the object itself as
     * PointOfInterest, then a showing component's UI delegate, then the centred default. A
     * component that is not showing and has no override yields null, and so does any other object.
     */
    public static Point resolve(final Object o) {
        if (o instanceof JComponent c) {
            Object point = c.getClientProperty(POI_FLAG);
            if (point != null) {
                return (Point) point;
            }
        }
        if (o instanceof PointOfInterest) {
            return ((PointOfInterest) o).getPointOfInterest();
        }

        if (o instanceof JComponent component) {
            if (!component.isShowing()) {
                return null;
            }
            Object ui = component.getUI();
            if (ui instanceof PointOfInterest) {
                return ((PointOfInterest) ui).getPointOfInterest();
            }
            if (ui instanceof PointOfInterestProvider) {
                return ((PointOfInterestProvider) ui).getPointOfInterest(component);
            }

            return CenteredPointOfInterestProvider.INSTANCE.getPointOfInterest(component);
        }

        return null;
    }

    public static Rectangle resolveActiveArea(final Component c) {
        if (c instanceof JComponent) {
            Object r = ((JComponent) c).getClientProperty(POI_AREA_FLAG);
            if (r != null) {
                return (Rectangle) r;
            }
        }
        // With no override, the area is the component's bounds in its own coordinates. For
        // example, a 120x30 component gives (0, 0, 120, 30).
        return new Rectangle(0, 0, c.getWidth(), c.getHeight());
    }
}
