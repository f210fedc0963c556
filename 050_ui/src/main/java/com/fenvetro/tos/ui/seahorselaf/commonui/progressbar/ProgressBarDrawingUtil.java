/*
 * Draws the striped bar image: a bright fill, slanted dark stripes barThickness wide repeating
 * every 2 * barThickness pixels, and an optional glow strip along the top.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.progressbar;

import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.jetbrains.annotations.Nullable;

/**
 * Utility class responsible for drawing progress bar.
 */
class ProgressBarDrawingUtil {

    private ProgressBarDrawingUtil() {
        // utility class
    }

    /**
     * Returns background image for progress bar, or null if the size is empty.
     */
    public static BufferedImage createProgressImage(int width, int height, int barThickness,
                                                    Color brightColor, Color darkColor,
                                                    @Nullable Color innerGlowColor, int glowHeight, int blockWidth) {
        if (width <= 0 || height <= 0) {
            return null;
        }

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = image.createGraphics();
        SeahorseUIHints.tuneGraphics(g2);

        // fill bright color
        g2.setColor(brightColor);
        g2.fillRect(0, 0, width, height);

        // fill dark stripes
        g2.setColor(darkColor);

        // The loop runs to width + 3 * barThickness so slanted stripes reach the right edge, and
        // it draws nothing when barThickness is zero or negative, which also keeps x1 from staying
        // in place forever.
        for (int x1 = 0; barThickness > 0 && x1 < width + barThickness * 3; x1 += barThickness * 2) {
            int x2 = x1 + barThickness;
            // Each stripe is a parallelogram whose bottom edge is shifted left by blockWidth; with
            // barThickness 5, blockWidth 5 and x1 0, the top spans 0 to 5 and the bottom -5 to 0.
            int x3 = x1 - blockWidth + barThickness;
            int x4 = x1 - blockWidth;

            g2.fillPolygon(new int[]{x1, x2, x3, x4}, new int[]{0, 0, height, height}, 4);
        }

        // fill inner glow
        if (innerGlowColor != null) {
            g2.setColor(innerGlowColor);
            // Drawn last so the glow covers the stripes in the top glowHeight rows.
            g2.fillRect(0, 0, width, glowHeight);
        }

        return image;
    }
}
