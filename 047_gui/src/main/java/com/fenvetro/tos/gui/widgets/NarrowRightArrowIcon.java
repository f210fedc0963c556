package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A narrow arrow pointing right (a chevron, twice as high as wide), in the foreground colour of
 * the component it is painted on.
 */
public class NarrowRightArrowIcon implements Icon {

    private static final int WIDTH = 4;
    private static final int HEIGHT = 8;
    private static final Icon INSTANCE = new NarrowRightArrowIcon();

    private NarrowRightArrowIcon() {
    }

    /**
     * @return the shared icon
     */
    public static Icon getIcon() {
        return INSTANCE;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(c.getForeground());
            g2.fill(new Polygon(new int[] {x, x + WIDTH, x}, new int[] {y, y + HEIGHT / 2, y + HEIGHT}, 3));
        } finally {
            g2.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return WIDTH;
    }

    @Override
    public int getIconHeight() {
        return HEIGHT;
    }
}
