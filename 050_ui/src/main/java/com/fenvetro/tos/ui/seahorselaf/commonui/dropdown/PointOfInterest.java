/*
 * Lets an object or UI delegate report its own point of interest.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.dropdown;

import java.awt.Point;

public interface PointOfInterest {

    Point getPointOfInterest();
}
