package com.fenvetro.tos.ui.svg.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows an image at its own size. When the component is larger, the image is placed by the
 * alignments: 0 at the left (top), 0.5 in the centre, 1 at the right (bottom).
 */
public class ImageComponent extends JComponent {

    private final BufferedImage image;
    private final float imageAlignmentX;
    private final float imageAlignmentY;

    public ImageComponent(BufferedImage image, float imageAlignmentX, float imageAlignmentY) {
        this.image = image;
        this.imageAlignmentX = imageAlignmentX;
        this.imageAlignmentY = imageAlignmentY;
    }

    public BufferedImage getImage() {
        return image;
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet())
            return super.getPreferredSize();
        Insets insets = getInsets();
        return new Dimension(image.getWidth() + insets.left + insets.right, image.getHeight() + insets.top + insets.bottom);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Insets insets = getInsets();
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;
        int x = insets.left + Math.round((width - image.getWidth()) * imageAlignmentX);
        int y = insets.top + Math.round((height - image.getHeight()) * imageAlignmentY);
        g.drawImage(image, x, y, null);
    }
}
