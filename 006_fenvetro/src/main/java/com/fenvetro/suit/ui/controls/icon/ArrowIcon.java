/*
 * Paints a filled, antialiased isosceles triangle that spans the whole icon box. The base lies on
 * one edge and the apex sits at the middle of the opposite edge, chosen by the orientation. Size
 * and color are fixed when the icon is constructed.
 */
package com.fenvetro.suit.ui.controls.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A filled triangle pointing up or down, filling the icon's width and height.
 */
public class ArrowIcon implements Icon {

    public enum Orientation {
        UP,
        DOWN
    }

    private final Orientation orientation;
    private final int width;
    private final int height;
    private final Color color;

    /**
     * Width and height serve both as the reported icon size and as the triangle's extent; they are
     * not checked.
     */
    public ArrowIcon(Orientation orientation, int width, int height, Color color) {
        this.orientation = orientation;
        this.width = width;
        this.height = height;
        this.color = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Draws on a copy of the graphics, so the hint and color stay local; the copy is disposed
        // even if filling fails.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            Polygon triangle = new Polygon();
            if (orientation == Orientation.UP) {
                // UP puts the base along the bottom edge and the apex at the top. With width 9 and
                // height 5 at (0,0), the points are (0,5), (9,5) and (4,0); integer division moves
                // the apex left for odd widths.
                triangle.addPoint(x, y + height);
                triangle.addPoint(x + width, y + height);
                triangle.addPoint(x + width / 2, y);
            } else {
                // DOWN mirrors it, with the base along the top edge and the apex at the bottom
                // middle.
                triangle.addPoint(x, y);
                triangle.addPoint(x + width, y);
                triangle.addPoint(x + width / 2, y + height);
            }
            g2.fillPolygon(triangle);
        } finally {
            g2.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
