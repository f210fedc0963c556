package com.fenvetro.tos.gui.widgets;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * Paints another icon once into an image and afterwards draws that image, so icons that are
 * expensive to draw (antialiased polygons and the like) are rendered a single time.
 */
public class BufferedIcon implements Icon {

    private final Icon icon;
    private BufferedImage image;

    public BufferedIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The image is made on the first paint, with the component of that paint.
        if (image == null) {
            image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D ig = image.createGraphics();
            try {
                icon.paintIcon(c, ig, 0, 0);
            } finally {
                ig.dispose();
            }
        }
        g.drawImage(image, x, y, null);
    }

    @Override
    public int getIconWidth() {
        return icon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return icon.getIconHeight();
    }
}
