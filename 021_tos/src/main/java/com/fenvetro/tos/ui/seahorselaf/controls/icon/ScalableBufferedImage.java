package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;
import com.kitfox.svg.SVGDiagram;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * BufferedImage which can be upscaled (in order to get more clearer image) on {@code this.drawImage}. User no need to
 * deal with the upscaling
 */
public class ScalableBufferedImage {

    public static final int DEFAULT_UPSCALE_RATIO = 1;

    private final int upscaleRatio;
    private final BufferedImage renderedImage;

    /**
     * upscaleRatio must be at least 1, since the size getters divide by it.
     */
    public ScalableBufferedImage(SVGDiagram svgDiagram,
                                 Dimension desiredDimension,
                                 int upscaleRatio,
                                 Float alpha) {
        this.upscaleRatio = upscaleRatio;
        // The image is rendered at ratio times the requested size. For example, 16x16 at ratio 2
        // gives a 32x32 image that is drawn back at 16x16.
        int width = desiredDimension.width * upscaleRatio;
        int height = desiredDimension.height * upscaleRatio;
        renderedImage = SVGUtil.getImage(svgDiagram, width, height, alpha);
    }

    /**
     * Draws bufferedImage ignoring upscale, see {@link ScalableBufferedImage} javadocs
     */
    public void drawImage(Graphics g, int x, int y) {
        // Ratio 1 draws straight onto g. Other ratios scale a copy of g, so the caller's transform
        // stays unchanged.
        if (upscaleRatio != DEFAULT_UPSCALE_RATIO) {
            double scale = 1.0 / upscaleRatio;
            Graphics2D g2 = (Graphics2D) g.create();
            g2.scale(scale, scale);
            // coordinates are in the scaled space, so they are upscaled to keep the requested position
            g2.drawImage(renderedImage, x * upscaleRatio, y * upscaleRatio, null);
            g2.dispose();
        } else {
            g.drawImage(renderedImage, x, y, null);
        }
    }

    public int getWidth() {
        // This reports the requested size, because the division undoes the upscale: 32 / 2 = 16.
        return renderedImage.getWidth() / upscaleRatio;
    }

    public int getHeight() {
        return renderedImage.getHeight() / upscaleRatio;
    }
}
