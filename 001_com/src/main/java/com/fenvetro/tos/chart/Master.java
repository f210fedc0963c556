package com.fenvetro.tos.chart;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * A class implementing actions between Chart and Window
 * is intended to be a shell for various implementations of these actions
 *
 */
public class Master {

    /**
     * Calculates grid axis label.
     */
    public String makeGridLabel(Chart ch, int type, double value, boolean flip) { return Double.toString(value); }

    /**
     * Handles a mouse click on the chart.
     */
    public void onClick(Chart ch, MouseEvent evt) { /* to be overridden */ }

    /**
     * Retrieves point, around which zooming should be performed.
     * @param ch -- Chart
     * @param type -- orientation of the axis
     * @param point -- central point for zooming calculated by Chart
     * @return point -- optimized central point for zooming
     */
    public double getZoomCentralPoint(Chart ch, int type, double point) { return point; }

    /**
     * Retrieves range to display.
     * @param now -- Range for now
     * @param next -- Range to be displayed
     * @return r -- Range to be set
     */
    public Range changeRange(Range now, Range next) { return next; }

    /**
     * Called when a pending change of range gets applied, with 
     * specified mouse cursor point, or <code>null</code> when 
     * some other method is used. <code>changeRange</code> method 
     * gets overridden in a descendant only if this method
     * gets overridden too, otherwise the range would not be 
     * changed at all. Necessity to override this method results 
     * from the fact that the mouse cursor point needs to be 
     * taken into account during rescaling, but to avoid excessive
     * restrictions in the super class the cursor point is stored
     * within the overriding class.
     */
    public void rangeChangeStop(Point curPoint) {}

    /**
     * This method is called by stub-slave chart to notify master chart about
     * dragging of stub from old to new location.
     */
    protected void cursorDragged(Point from, Point to, MouseEvent evt) { /* to be overriden */ }

    /**
     * This method is called by stub-slave chart to notify master chart about
     * mouse movements over stub.
     */
    protected void cursorMoved (int x, int y) { /* to be overriden */ }
}
