/*
 * Paints a panel background as a vertical gradient from a top color to a bottom color, both taken
 * from the GradientPanel's getters. The colors are resolved once in installDefaults and kept in
 * fields, and updateColors is left empty. The component's plain background is set to whichever end
 * color is less opaque. If either getter is missing, no gradient is painted.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.panel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.GradientPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;

public class SeahorseGradientPanelUI extends SeahorsePanelUI {

    /**
     * Per-delegate state. createUI builds one delegate per component, so these colors belong to a
     * single panel.
     */
    private Color topBackground;
    private Color bottomBackground;

    public static ComponentUI createUI(JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return new SeahorseGradientPanelUI(laf);
    }

    public SeahorseGradientPanelUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected void updateColors(JComponent component) {
        // we do not want to resolve background from background getter here, because we have two backgrounds
    }

    @Override
    protected void installDefaults(JPanel p) {
        super.installDefaults(p);
        GradientPanel gp = (GradientPanel) p;
        // A null getter gives a null color, which turns off both the installed background and the
        // gradient. A getter that resolves to null throws instead.
        topBackground = resolveBackground(gp.getTopBackgroundGetter());
        bottomBackground = resolveBackground(gp.getBottomBackgroundGetter());
        if (topBackground != null && bottomBackground != null) {
            // Picks the less opaque end. For example, top alpha 255 and bottom alpha 128 installs
            // the bottom color. When the alphas are equal, the bottom color wins.
            Color background = topBackground.getAlpha() < bottomBackground.getAlpha() ? topBackground : bottomBackground;
            SeahorseUIUtil.installBackground(p, background);
        }
    }

    private Color resolveBackground(ResourceGetter<Color> getter) {
        if (getter == null) {
            return null;
        }
        Color color = LAFUtil.resolve(laf, getter);
        if (color == null) {
            throw new IllegalStateException("Null background");
        }
        return color;
    }

    @Override
    protected void paintBackground(Graphics g, JComponent c) {
        if (topBackground == null || bottomBackground == null) {
            return;
        }

        AwrySwingUtil.assertOpaqueSetCorrectly(c);

        Graphics2D g2 = (Graphics2D) g;
        Paint oldPaint = g2.getPaint();
        Rectangle bgRect = SeahorseDrawing.getBackgroundRect(c);
        g2.setPaint(new GradientPaint(
            bgRect.x, bgRect.y, topBackground,
            bgRect.x, bgRect.y + bgRect.height, bottomBackground
        ));
        g2.fillRect(bgRect.x, bgRect.y, bgRect.width, bgRect.height);
        g2.setPaint(oldPaint);
    }

}
