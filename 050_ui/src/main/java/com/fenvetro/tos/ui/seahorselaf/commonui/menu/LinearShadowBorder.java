/*
 * Border that paints a soft shadow as thicknessPx concentric one-pixel rings. Each ring is the
 * even-odd difference between a shape and the same shape inset by one more pixel. Rings are filled
 * with the line color at an opacity that falls from initialOpacity at the innermost ring towards
 * zero at the outer edge along an exp(-k·d²) curve. The background clip insets equal the border
 * insets, so content is kept out of the whole shadow area.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.BorderWithClipBackgroundInsets;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Path2D;

import sun.java2d.SunGraphics2D;

/**
 * Draws frame around element and fade it out to zero opacity.
 */
public class LinearShadowBorder extends SeahorseLineBorderImpl implements BorderWithClipBackgroundInsets {
    /**
     * Steepness of the fade: with thickness 4 the outermost ring gets exp(-3.5 * 0.5625), about
     * 0.14 of the initial opacity.
     */
    private static final float FADE_CONSTANT = 3.5f;
    protected float initialOpacity;

    /**
     * Default constructor.
     * Initial opacity should be between 0 and 1.
     */
    public LinearShadowBorder(FontSizeConverter fontSizeConverter, ShadowBorderSizeScheme sizeScheme,
                              ShadowBorderColorScheme colorScheme) {
        this(fontSizeConverter, colorScheme.getShadowColor(), colorScheme.getInitialOpacity(),
                sizeScheme.getShadowThickness(), sizeScheme.getShadowArcMultiplier());
    }

    /**
     * Constructor taking explicit color, opacity and sizes instead of schemes.
     * Initial opacity should be between 0 and 1.
     */
    public LinearShadowBorder(FontSizeConverter fontSizeConverter, Color color, float initialOpacity,
                              float thickness, float arcMultiplier) {
        super(fontSizeConverter, color, thickness, arcMultiplier);
        this.initialOpacity = initialOpacity;
    }

    @Override
    public boolean isBorderOpaque() {
        // The rings are partly transparent, so whatever lies beneath must be painted first.
        return false;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        SeahorseUIHints.tuneGraphics(g);

        Graphics2D g2 = (Graphics2D) g;
        int opacityRule;
        // Surfaces with an alpha channel are painted with AlphaComposite.SRC, others with AlphaComposite.SRC_OVER.
        if (g instanceof SunGraphics2D &&
                ((SunGraphics2D) g).getSurfaceData().getSurfaceType().getPixelConverter().getAlphaMask() != 0) {
            // SRC writes the line color with the computed alpha straight into the pixel instead of
            // blending it with what is already there.
            opacityRule = AlphaComposite.SRC;
        } else {
            opacityRule = AlphaComposite.SRC_OVER;
        }
        final Color oldColor = g.getColor();
        final Composite oldComposite = g2.getComposite();
        g2.setColor(getLineColor());

        Shape outer = getBorderShape(x, y, width, height);

        // Ring i lies between the shape inset by i and the shape inset by i + 1 pixels; outer is
        // carried over so neighbouring rings share an edge without overlapping.
        for (int i = 0; i < thicknessPx; i++) {
            Shape inner = getBorderShape(x, y, width, height, i + 1);

            Path2D path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
            path.append(outer, false);
            path.append(inner, false);

            float opacity = calculateOpacity(i);

            g2.setComposite(AlphaComposite.getInstance(opacityRule, opacity));
            g2.fill(path);
            outer = inner;
        }
        // Color and composite are restored so later painting on the same Graphics is not affected.
        g2.setComposite(oldComposite);
        g2.setColor(oldColor);
    }

    @Override
    public Insets getClipBackgroundInsets(Component c, Insets insets) {
        return getBorderInsets(c, insets);
    }

    protected float calculateOpacity(int i) {
        // The exponent is zero for the innermost ring (i = thicknessPx - 1), giving full
        // initialOpacity, and grows quadratically towards i = 0. With thicknessPx 4 and
        // initialOpacity 0.4, the rings from outside in get about 0.06, 0.17, 0.32 and 0.4.
        return initialOpacity * (float) Math.exp(-FADE_CONSTANT * Math.pow(1.0 * (thicknessPx - 1 - i) / thicknessPx, 2));
    }

    protected Shape getBorderShape(int x, int y, int width, int height, int i) {
        // Shrinks the rectangle by i on every side, so width and height each lose 2 * i.
        return getBorderShape(x + i, y + i, width - 2 * i, height - 2 * i);
    }
}
