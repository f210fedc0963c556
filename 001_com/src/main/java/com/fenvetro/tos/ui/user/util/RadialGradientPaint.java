/*
 * Fills with one colour whose alpha falls linearly from opaque at the centre to fully transparent
 * at the edge of an axis-aligned ellipse, with majorAxis as the horizontal semi-axis and minorAxis
 * as the vertical one. Each createContext makes a RadialGradientContext, which checks the axes and
 * fills each requested raster pixel by pixel. For a pixel, the distance to the centre is divided
 * by the ellipse radius in that pixel's direction. For example, with axes 4 and 2 at the origin,
 * pixel (2,0) has radius 4 and alpha 0.5*255, and pixel (0,1) has radius 2 and alpha 0.5*255.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class RadialGradientPaint implements Paint {

    private final int centerX;
    private final int centerY;
    private final int majorAxis;
    private final int minorAxis;
    private final Color color;

    /**
     * Axes are not checked here; non-positive values throw only when a context is created.
     */
    public RadialGradientPaint(int centerX, int centerY, int majorAxis, int minorAxis, Color color) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.majorAxis = majorAxis;
        this.minorAxis = minorAxis;
        this.color = color;
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
        AffineTransform xform, RenderingHints hints)
    {
        // Color model, bounds, transform and hints are ignored, so the centre is compared with the
        // raster coordinates passed to getRaster.
        return new RadialGradientContext(centerX, centerY, majorAxis, minorAxis, color);
    }

    @Override
    public int getTransparency() {
        return Paint.TRANSLUCENT;
    }

    private static class RadialGradientContext implements PaintContext {

        private final Color color;
        private final int x0;
        private final int y0;
        /**
         * minorAxis squared over majorAxis squared.
         */
        private final double axisRationPow2;
        private final double minorAxisPow2;

        private RadialGradientContext(int x0, int y0, int majorAxis, int minorAxis, Color color) {
            if (majorAxis <= 0) {
                throw new IllegalArgumentException("Major axis prameter has to be positive, but it is " + majorAxis);
            }
            if (minorAxis <= 0) {
                throw new IllegalArgumentException("Minor axis prameter has to be positive, but it is " + minorAxis);
            }
            this.color = color;
            this.x0 = x0;
            this.y0 = y0;
            axisRationPow2 = pow2(minorAxis) / pow2(majorAxis);
            minorAxisPow2 = pow2(minorAxis);
        }

        @Override
        public void dispose() {}

        @Override
        public ColorModel getColorModel() {
            return ColorModel.getRGBdefault();
        }

        @Override
        public Raster getRaster(int xOffset, int yOffset, int w, int h) {
            WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
            float[] color = new float[4];
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    int x = i + xOffset;
                    int y = j + yOffset;
                    color[0] = this.color.getRed();
                    color[1] = this.color.getGreen();
                    color[2] = this.color.getBlue();
                    // grad lies between 0 and 1, so alpha runs from 0 to 255.
                    color[3] = grad(x, y) * 0xff;
                    raster.setPixel(i, j, color);
                }
            }
            return raster;
        }

        private float grad(int x, int y) {
            double dist = Math.sqrt(pow2(x - x0) + pow2(y - y0));
            double radius = getRadius(x, y);
            // Outside the ellipse 1 - dist/radius turns negative and is clamped to 0.
            return Math.max(0, 1 - (float) (dist / radius));
        }

        private double getRadius(int x, int y) {
            // Point where the ray from the centre through (x,y) meets the ellipse; when x equals
            // x0 the division is skipped and the radius comes out as minorAxis.
            double ellipseXPow2 = x == x0 ? 0 : minorAxisPow2 / (pow2(y - y0) / pow2(x - x0) + axisRationPow2);
            double ellipseYPow2 = minorAxisPow2 - ellipseXPow2 * axisRationPow2;
            return Math.sqrt(ellipseXPow2 + ellipseYPow2);
        }

        private static double pow2(double d) {
            return d * d;
        }

    }

}
