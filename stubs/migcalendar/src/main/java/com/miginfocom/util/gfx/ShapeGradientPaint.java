// Stand-in for com.miginfocom.util.gfx.ShapeGradientPaint of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.gfx;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * A gradient across the shape it fills: from the color at one side to a lighter color at the
 * other, along the angle (degrees, 0 pointing right, counted clockwise).
 */
public class ShapeGradientPaint implements Paint {
    private final Color color;
    private final float lightness;
    private final int angle;
    private final boolean cyclic;

    /**
     * @param lightness how far the far side goes from the color towards white, 0 to 1
     * @param cyclic the gradient repeats past the shape
     */
    public ShapeGradientPaint(Color color, float lightness, int angle, boolean cyclic) {
        this.color = color;
        this.lightness = lightness;
        this.angle = angle;
        this.cyclic = cyclic;
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
        double cx = userBounds.getCenterX(), cy = userBounds.getCenterY();
        double radians = Math.toRadians(angle);
        double half = (Math.abs(Math.cos(radians)) * userBounds.getWidth()
                + Math.abs(Math.sin(radians)) * userBounds.getHeight()) / 2;
        double dx = Math.cos(radians) * half, dy = Math.sin(radians) * half;
        Color light = new Color(
                lighten(color.getRed()), lighten(color.getGreen()), lighten(color.getBlue()), color.getAlpha());
        return new GradientPaint(new Point2D.Double(cx - dx, cy - dy), color,
                new Point2D.Double(cx + dx, cy + dy), light, cyclic)
                .createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    private int lighten(int component) {
        return Math.round(component + (255 - component) * lightness);
    }

    @Override
    public int getTransparency() {
        return color.getAlpha() == 255 ? OPAQUE : TRANSLUCENT;
    }
}
