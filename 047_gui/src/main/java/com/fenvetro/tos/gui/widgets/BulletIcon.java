package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A round bullet in the foreground colour of the component it is painted on.
 */
public class BulletIcon implements Icon {

    /**
     * Read when an icon is made; the look and feel sets it from its font size.
     */
    private static int default_size = 5;

    private final int size;

    public BulletIcon() {
        this.size = default_size;
    }

    public static void setDefaultSize(int size) {
        default_size = Math.max(1, size);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(c.getForeground());
            g2.fillOval(x, y, size, size);
        } finally {
            g2.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }
}
