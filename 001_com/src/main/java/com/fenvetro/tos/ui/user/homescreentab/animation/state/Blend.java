/*
 * Cross-fades by painting each pixel as a weighted mix of the two snapshots' colours, with alpha
 * dropped.
 */
package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class Blend extends StateChangeAnimation {
    public Blend(BufferedImage from, BufferedImage to) {
        super(from, to);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Draws one-pixel lines point by point, and only where both images cover the point, so
        // uncovered areas keep the background painted by super.
        for (int x = 0; x < getWidth(); x++) {
            for (int y = 0; y < getHeight(); y++) {
                if (imageContains(from, x, y) && imageContains(to, x, y)) {
                    Color blend = blend(from.getRGB(x, y), to.getRGB(x, y), time);
                    g.setColor(blend);
                    g.drawLine(x, y, x, y);
                }
            }
        }
    }

    private static boolean imageContains(BufferedImage image, int x, int y) {
        return x >= 0 && x < image.getWidth() && y >= 0 && y < image.getHeight();
    }

    /**
     * At time 0.25 with from red 200 and to red 40, the result is 150 + 10 = 160; each channel is
     * computed the same way.
     */
    private static Color blend(int from, int to, double weight) {
        int red = (int)(red(from) * (1 - weight) + red(to) * weight);
        int green = (int)(green(from) * (1 - weight) + green(to) * weight);
        int blue = (int)(blue(from) * (1 - weight) + blue(to) * weight);
        return new Color(red, green, blue);
    }

    /**
     * Pulls the 8-bit channel out of a packed RGB int.
     */
    private static int red(int pixel) {
        return (pixel & 0xff0000) >> 16;
    }

    private static int green(int pixel) {
        return (pixel & 0xff00) >> 8;
    }

    private static int blue(int pixel) {
        return pixel & 0xff;
    }
}
