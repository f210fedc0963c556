package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Filled circle in the current color of the graphics it is painted with. The icon is a square as
 * wide as the circle; the radius is zero until set.
 */
public class CircleIcon implements Icon {
    private int radius;

    protected void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.fillOval(x, y, 2 * radius, 2 * radius);
        } finally {
            g2.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return 2 * radius;
    }

    @Override
    public int getIconHeight() {
        return 2 * radius;
    }
}
