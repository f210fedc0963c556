/*
 * Paints a linear gradient in device space with per-channel ordered dithering. createContext maps
 * both end points through the transform, and each Context turns every requested pixel into its
 * position along the gradient, interpolates alpha, red, green and blue as real numbers, then
 * rounds each channel up or down by a threshold taken from a 4x4 pattern at the pixel's device
 * position.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Linear gradient from a color at one point to a color at another, like
 * {@link java.awt.GradientPaint} without cycling, whose channels are dithered with an ordered 4x4
 * pattern so that gradients between close colors show no bands.
 */
public class DitheredGradientPaint implements Paint {

    /**
     * Bayer thresholds, scaled to (0, 1) when used.
     */
    private static final int[][] BAYER = {
        {0, 8, 2, 10},
        {12, 4, 14, 6},
        {3, 11, 1, 9},
        {15, 7, 13, 5}
    };

    private final Point2D p1;
    private final Point2D p2;
    private final Color c1;
    private final Color c2;

    public DitheredGradientPaint(float x1, float y1, Color c1, float x2, float y2, Color c2) {
        this.p1 = new Point2D.Float(x1, y1);
        this.p2 = new Point2D.Float(x2, y2);
        this.c1 = c1;
        this.c2 = c2;
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
        // Transforming the points here lets the projection in getRaster work directly in the
        // device pixels it receives.
        return new Context(xform.transform(p1, null), xform.transform(p2, null));
    }

    @Override
    public int getTransparency() {
        // Opaque only when both end colours are fully opaque, since every pixel mixes those two.
        return c1.getAlpha() == 255 && c2.getAlpha() == 255 ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
    }

    private class Context implements PaintContext {
        private final double x1;
        private final double y1;
        private final double dx;
        private final double dy;
        private final double lengthSquare;

        Context(Point2D start, Point2D end) {
            x1 = start.getX();
            y1 = start.getY();
            dx = end.getX() - x1;
            dy = end.getY() - y1;
            // Zero when both points coincide; getRaster then paints every pixel in the first
            // colour.
            lengthSquare = dx * dx + dy * dy;
        }

        @Override
        public void dispose() {
        }

        @Override
        public ColorModel getColorModel() {
            return ColorModel.getRGBdefault();
        }

        @Override
        public Raster getRaster(int x, int y, int w, int h) {
            WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
            int[] pixels = new int[w * h];
            int[] from = toArray(c1);
            int[] to = toArray(c2);
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    // Position of the pixel centre along the gradient, 0 at the first point and 1
                    // at the second, clamped beyond them.
                    double t = lengthSquare == 0 ? 0
                        : ((x + i + 0.5 - x1) * dx + (y + j + 0.5 - y1) * dy) / lengthSquare;
                    t = Math.max(0, Math.min(1, t));
                    // Masking with 3 takes device coordinates modulo 4, also for negatives, so the
                    // pattern tiles seamlessly across separate raster requests; the +0.5 gives
                    // thresholds from 0.03125 to 0.96875.
                    double threshold = (BAYER[(y + j) & 3][(x + i) & 3] + 0.5) / 16;
                    int argb = 0;
                    for (int k = 0; k < 4; k++) {
                        double value = from[k] + (to[k] - from[k]) * t;
                        // Adding the threshold before floor rounds a fraction f up only where the
                        // threshold is at least 1 - f: a value of 100.4 becomes 101 at the six
                        // pattern cells 10 to 15 and 100 at the other ten, so the tile averages
                        // 100.375.
                        int channel = (int) Math.floor(value + threshold);
                        // Channel k=0 is alpha in the top byte, then red, green and blue, the
                        // packed layout of the default RGB colour model this context reports.
                        argb |= Math.max(0, Math.min(255, channel)) << (24 - 8 * k);
                    }
                    pixels[j * w + i] = argb;
                }
            }
            raster.setDataElements(0, 0, w, h, pixels);
            return raster;
        }
    }

    /**
     * Alpha, red, green and blue of the color.
     */
    private static int[] toArray(Color color) {
        return new int[] {color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue()};
    }
}
