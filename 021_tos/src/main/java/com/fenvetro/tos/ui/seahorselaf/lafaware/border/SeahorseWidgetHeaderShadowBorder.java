/*
 * Paints a shadow along the bottom of a component: it reserves a strip there and fills it with a
 * vertical gradient from the scheme's shadow color down to fully transparent, with an extra
 * constant opacity applied. On each look-and-feel update it stores the font size resolver and
 * takes the thickness from a size scheme's bottom inset. It takes the shadow color and opacity
 * from a color scheme chosen separately for dark and bright themes. The same insets are reported
 * as clip-background insets. Until the first update thicknessPx stays 0, so the border takes no
 * space and fills nothing.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.border;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.BorderWithClipBackgroundInsets;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class SeahorseWidgetHeaderShadowBorder extends AbstractBorder implements BorderWithClipBackgroundInsets,
    LAFAware {

    private static final ResourceGetter<InsetsSizeScheme> DEFAULT_SIZE_GETTER = new SingleResourceGetter<>(laf ->
        laf.getControlsSizeScheme().getWidgetHeaderShadowBorderSizeScheme());

    /**
     * Each resolve builds a new scheme object from the palette; the bright variant passes 0.2f as
     * an extra argument.
     */
    private static final ResourceGetter<ShadowBorderColorScheme> DEFAULT_COLOR_GETTER = new ResourceGetter<ShadowBorderColorScheme>() {
        @Override
        public ShadowBorderColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkShadowBorderColorScheme(laf.getColorPalette());
        }

        @Override
        public ShadowBorderColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightShadowBorderColorScheme(laf.getColorPalette(), 0.2f);
        }
    };

    private final ResourceGetter<InsetsSizeScheme> sizeSchemeGetter;
    private final ResourceGetter<ShadowBorderColorScheme> colorSchemeGetter;

    /**
     * Thickness in font-size units, taken from the size scheme's bottom inset; thicknessPx holds
     * its pixel value.
     */
    private float thickness;
    private Color color;
    private float initialOpacity;

    /**
     * Null until the first look-and-feel update; updateThicknessPx skips the conversion while it
     * is null.
     */
    private FontSizeResolver fontSizeResolver;
    private int thicknessPx;

    public SeahorseWidgetHeaderShadowBorder() {
        this(DEFAULT_SIZE_GETTER, DEFAULT_COLOR_GETTER);
    }

    public SeahorseWidgetHeaderShadowBorder(ResourceGetter<InsetsSizeScheme> sizeSchemeGetter, ResourceGetter<ShadowBorderColorScheme> colorSchemeGetter) {
        this.sizeSchemeGetter = sizeSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = 0;
        insets.right = 0;
        insets.left = 0;
        // Only the bottom edge takes space; the caller's Insets object is overwritten and
        // returned.
        insets.bottom = thicknessPx;
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Drawing happens on a copy, so the paint, composite and rendering hints set here do not
        // reach the caller; the finally block disposes it.
        Graphics2D g2 = (Graphics2D) g.create();
        SeahorseUIHints.tuneGraphics(g2);
        try {
            // The strip covers the last thicknessPx rows. For example, height 30 and thicknessPx 4
            // give y1 = 26, so rows 26 to 29 are filled, fading from the shadow color to
            // transparent.
            int y1 = height - thicknessPx;
            GradientPaint paint = new GradientPaint(x, y1, color, x, height, new Color(0, 0, 0, 0));
            g2.setPaint(paint);
            // SRC_OVER with initialOpacity multiplies the alpha of the whole gradient, so the top
            // row is drawn at the color's own alpha times initialOpacity.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, initialOpacity));
            g2.fillRect(x, y1, width, thicknessPx);
        } finally {
            g2.dispose();
        }
    }

    private void setFontSizeResolver(FontSizeResolver fontSizeResolver) {
        this.fontSizeResolver = fontSizeResolver;
        updateThicknessPx();
    }

    private void setThickness(float thickness) {
        this.thickness = thickness;
        updateThicknessPx();
    }

    /**
     * Both setters call this, so the pixel value is recomputed whichever input changes.
     */
    private void updateThicknessPx() {
        if (fontSizeResolver != null) {
            thicknessPx = fontSizeResolver.convertFontSizeToPixels(thickness);
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The resolver is set before the size scheme is applied, so setThickness converts with the
        // new scale rather than the old one.
        setFontSizeResolver(laf.getFontSizeResolver());
        applySizeScheme(LAFUtil.resolve(laf, sizeSchemeGetter));
        applyColorScheme(LAFUtil.resolve(laf, colorSchemeGetter));
    }

    protected void applySizeScheme(InsetsSizeScheme sizeScheme) {
        setThickness(sizeScheme.getBottomInset());
    }

    protected void applyColorScheme(ShadowBorderColorScheme colorScheme) {
        initialOpacity = colorScheme.getInitialOpacity();
        color = colorScheme.getShadowColor();
    }

    /**
     * Returns the same bottom-only insets that the border reserves.
     */
    public Insets getClipBackgroundInsets(Component c, Insets insets) {
        return getBorderInsets(c, insets);
    }
}
