/*
 * Computes a point of interest for a given component on its behalf.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.dropdown;

import java.awt.Point;

import javax.swing.JComponent;

public interface PointOfInterestProvider {

    Point getPointOfInterest(JComponent component);
}
