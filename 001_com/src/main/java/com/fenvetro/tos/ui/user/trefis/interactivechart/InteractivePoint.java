/*
 * The draggable marker for one user value: a 12 px circle with up and down triangles and a
 * north-resize cursor that hint at vertical dragging. The fill colour shows pressed, hover or
 * normal state, with dragging taking priority over hover. Callers switch the pressed look with
 * draggingStarted and draggingFinished, and each of them repaints.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

class InteractivePoint extends AbstractChartPoint {

    /**
     * Both triangles share x 3..9 centred on 6. The up one points to y=2 and the down one to y=10,
     * inside the 12 px circle.
     */
    private static final Polygon UP_TRIANGLE = new Polygon(new int[] { 3, 6, 9 }, new int[] { 5, 2, 5 }, 3);

    private static final Polygon DOWN_TRIANGLE = new Polygon(new int[] { 3, 6, 9 }, new int[] { 7, 10, 7 }, 3);

    private final InteractiveChart chart;

    private boolean dragging;

    InteractivePoint(InteractiveChart chart) {
        super();
        this.chart = chart;
        setPreferredSize(new Dimension(12, 12));
        setSize(getPreferredSize());
        setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (dragging) {
            g2.setColor(chart.visualScheme.getPointCenterPressed());
        } else if (hover) {
            g2.setColor(chart.visualScheme.getPointCenterHover());
        } else {
            g2.setColor(chart.visualScheme.getPointCenter());
        }

        g2.fillOval(0, 0, 12, 12);

        g2.setColor(chart.visualScheme.getPointOuter());
        // Size 11 is used because drawOval covers width + 1 pixels, which keeps the outline inside
        // the 12 px component.
        g2.drawOval(0, 0, 11, 11);

        if (dragging) {
            g2.setColor(chart.visualScheme.getPointTrianglePressed());
        } else {
            g2.setColor(chart.visualScheme.getPointTriangle());
        }

        g2.fillPolygon(UP_TRIANGLE);
        g2.fillPolygon(DOWN_TRIANGLE);
    }

    public void draggingStarted() {
        dragging = true;
        repaint();
    }

    public void draggingFinished() {
        dragging = false;
        repaint();
    }
}
