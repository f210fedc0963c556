// Stand-in for the chart engine (com.fenvetro.toschart): moves points between a component and the
// pane that holds the earnings charts.
package com.fenvetro.toschart.earnings.fitallchart.overlay;

import java.awt.Component;
import java.awt.Point;

import javax.swing.SwingUtilities;

public class PointConverter {
    private final Component ancestor;

    public PointConverter(Component ancestor) {
        this.ancestor = ancestor;
    }

    /**
     * @return the point of the component, in the pane's coordinates
     */
    public Point convertToAncestorCoordinate(Component source, Point point) {
        return SwingUtilities.convertPoint(source, point, ancestor);
    }

    /**
     * @return the point of the pane, in the component's coordinates
     */
    public Point convertFromAncestorCoordinate(Component destination, Point point) {
        return SwingUtilities.convertPoint(ancestor, point, destination);
    }
}
