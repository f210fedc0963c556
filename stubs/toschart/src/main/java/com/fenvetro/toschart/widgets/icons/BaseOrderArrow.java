// Stand-in for the chart engine (com.fenvetro.toschart): the small arrow drawn next to order pills
// that stand outside the visible prices.
package com.fenvetro.toschart.widgets.icons;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public enum BaseOrderArrow {
    /** A triangle that points up or down. */
    VERTICAL {
        @Override
        public void paint(Graphics g, Color background, int x, int y, int width, int height, boolean down) {
            Polygon arrow = new Polygon();
            if (down) {
                arrow.addPoint(x, y);
                arrow.addPoint(x + width, y);
                arrow.addPoint(x + width / 2, y + height);
            } else {
                arrow.addPoint(x, y + height);
                arrow.addPoint(x + width, y + height);
                arrow.addPoint(x + width / 2, y);
            }
            Color oldColor = g.getColor();
            g.setColor(background);
            g.fillPolygon(arrow);
            g.setColor(oldColor);
        }
    };

    /**
     * Fills the arrow in the given box.
     *
     * @param down whether it points down; else it points up
     */
    public abstract void paint(Graphics g, Color background, int x, int y, int width, int height, boolean down);
}
