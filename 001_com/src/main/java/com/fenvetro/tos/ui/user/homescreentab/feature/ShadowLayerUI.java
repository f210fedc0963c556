/*
 * Paints a wrapped component, then, if it has been laid out shorter than its preferred height,
 * draws a vertical gradient over its bottom strip. The gradient runs from transparent to a theme
 * color and marks clipped content. The strip height and colors are computed on each look-and-feel
 * update and read during painting.
 */
package com.fenvetro.tos.ui.user.homescreentab.feature;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.SeahorseLayerUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

class ShadowLayerUI extends SeahorseLayerUI<JComponent> {

    private final float heightFs;
    private final ResourceGetter<Color> colorGetter;

    /**
     * Pixel height and colors derived from heightFs and colorGetter in lookAndFeelUpdated; paint
     * reads them as they were last set.
     */
    private int height;
    private Color toColor;
    private Color fromColor;

    ShadowLayerUI(float heightFs, ResourceGetter<Color> colorGetter) {
        this.heightFs = heightFs;
        this.colorGetter = colorGetter;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        height = LAFUtil.convertFontSizeToPixels(laf, heightFs);
        toColor = LAFUtil.resolve(laf, colorGetter);
        // Same RGB with zero alpha, so the gradient fades the color in instead of blending toward
        // another hue.
        fromColor = new Color(toColor.getRed(), toColor.getGreen(), toColor.getBlue(), 0);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        c.paint(g);
        Dimension preferred = c.getPreferredSize();
        Dimension size = c.getSize();
        // Example: strip 12 px, component 100 px tall with preferred 140: shadowY is 88, and the
        // fill runs from fully transparent at 88 to the full color at 100.
        if (preferred != null && preferred.height > size.height) {
            // A copy of the graphics keeps the gradient paint from leaking into later painting; it
            // is disposed right after the fill.
            Graphics2D g2d = (Graphics2D) g.create();
            int shadowY = c.getHeight() - height;
            g2d.setPaint(
                    new GradientPaint(0, shadowY, fromColor, 0, c.getHeight(), toColor)
            );
            g2d.fillRect(0, shadowY, c.getWidth(), height);
            g2d.dispose();
        }
    }

}
