/*
 * Draws an interactive chart into a Graphics2D. It fills the chart's bounds with the background
 * colour, then draws the value line segment by segment from the chart's coordinate arrays. When
 * the user has changed the projection, it also draws a second line through the user points. It
 * only reads chart fields, so coordinates must already be realigned to the current data before
 * painting.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

class AbstractChartPainter<T extends AbstractInteractiveChart<?>> {

    protected final T chart;

    AbstractChartPainter(T chart) {
        if (chart == null) {
            throw new IllegalArgumentException("chart must not be null");
        }

        this.chart = chart;
    }

    protected void paintComponent(Graphics2D g) {
        paintBackground(g);
        paintCurve(g);
    }

    protected void paintBackground(Graphics2D g) {
        g.setColor(chart.visualScheme.getBackground());
        g.fillRect(chart.bounds.x, chart.bounds.y, chart.bounds.width, chart.bounds.height);
    }

    protected void paintCurve(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, chart.visualScheme.isUseAntialiasingForLines() ?
                RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setStroke(chart.visualScheme.getLineStroke());
        int r = chart.future == 0 ? 1 : 0; // first point is always part of history
        for (int i = 1; i < chart.pointCount; i++) {
            // Until the data is modified, every segment keeps the historical colour; once
            // modified, segments ending at index future or later use the projected colour.
            boolean paintFuture = chart.modified && i >= chart.future;
            if (paintFuture)
                g.setColor(chart.visualScheme.getProjected());
            else
                g.setColor(chart.visualScheme.getHistorical());
            g.drawLine(chart.xCoords[i - 1], chart.yCoords[i - 1], chart.xCoords[i], chart.yCoords[i]);

            if (paintFuture) {
                // A user value below the original projected value at the same index gets the
                // negative colour, otherwise the positive one.
                if (chart.userValues[r] < chart.values[chart.future + r])
                    g.setColor(chart.visualScheme.getUserModifiedNegative());
                else
                    g.setColor(chart.visualScheme.getUserModifiedPositive());
                // With future 3, at i 3 the user line runs from the last historical point (index
                // 2) to user point 0, and later segments join user points r-1 and r.
                if (i == chart.future)
                    g.drawLine(chart.xCoords[i - 1], chart.yCoords[i - 1], chart.xCoords[i], chart.yCoordsUser[r]);
                else
                    g.drawLine(chart.xCoords[i - 1], chart.yCoordsUser[r - 1], chart.xCoords[i], chart.yCoordsUser[r]);
                r++;
            }
        }
    }

}
