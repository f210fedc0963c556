/*
 * A chart point that is not dragged: an 8 by 8 marker that stays invisible until hovered, then
 * shows as a dot in the projected or historical colour with an outer ring.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class FixedPoint extends AbstractChartPoint {

    private final InteractiveChart chart;
    private final boolean projected;

    FixedPoint(InteractiveChart chart, boolean isProjected) {
        this.chart = chart;
        projected = isProjected;
        setPreferredSize(new Dimension(8, 8));
        setSize(getPreferredSize());
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!hover) return;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(projected ? chart.visualScheme.getProjected() : chart.visualScheme.getHistorical());
        // The 7 by 7 oval keeps the outline inside the 8 by 8 component.
        g2.fillOval(0, 0, 7, 7);
        g2.setColor(chart.visualScheme.getPointOuter());
        g2.drawOval(0, 0, 7, 7);
    }
}
