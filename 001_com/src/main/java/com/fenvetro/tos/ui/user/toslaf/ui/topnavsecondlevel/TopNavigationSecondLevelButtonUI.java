/*
 * Button UI for second-level top navigation buttons. A selected or pressed button gets a rounded
 * rectangle in its background color, inset from every edge by a gap. Other states use the base
 * button painting. Every button gets the same color scheme, font settings and size scheme: the
 * look and feel's second-level tabbed pane button colors, the default font settings, and one
 * shared TopNavSecLevelButtonSizeScheme.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.topnavsecondlevel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class TopNavigationSecondLevelButtonUI extends SeahorseButtonUI {

    private static final TopNavSecLevelButtonSizeScheme SIZE_SCHEME = new TopNavSecLevelButtonSizeScheme();

    /**
     * The lambda maps a look and feel to its second-level button colors. resolveColorScheme
     * resolves it through LAFUtil on each call and ignores the component passed in.
     */
    private static final ResourceGetter<ButtonColorScheme> SECOND_LEVEL_BUTTON =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getTopNavSecondTabbedPaneColorScheme().getButtonColorScheme());

    public TopNavigationSecondLevelButtonUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent component) {
        return new TopNavigationSecondLevelButtonUI(LAFUtil.getCurrent(component));
    }

    /**
     * Paints background for button.
     * Selected or pressed buttons get a rounded rectangle inset by the pressed background gap;
     * other buttons are painted by the superclass.
     *
     * For selected or pressed buttons does nothing if button is transparent.
     */
    @Override
    protected void paintBackground(Graphics g, JComponent c) {
        AbstractButton button = (AbstractButton)c;
        if (buttonStateProvider.isSelected(button) || buttonStateProvider.isPressed(button)) {
            if (!buttonStateProvider.isTransparent(button)) {
                Color background = resolveBackgroundColor(button);
                g.setColor(background);
                TopNavSecLevelButtonSizeScheme sizeScheme = resolveSizeScheme(button);
                // Gap and arc are stored in font-size units and converted to pixels for the
                // current look and feel, so the inset follows the font size. The arc multiplier is
                // first scaled by SeahorseDrawing, then converted.
                int borderGap = laf.getFontSizeResolver().convertFontSizeToPixels(sizeScheme.getPressedBackgroundGap());
                int borderArc = laf.getFontSizeResolver().convertFontSizeToPixels(
                    SeahorseDrawing.scaleArcMultiplier(sizeScheme.getPressedBackgroundArc()));

                int x = borderGap;
                int y = borderGap;
                // The gap is removed from both sides. A 100x30 button with a 3 pixel gap gets a
                // 94x24 rounded rectangle at (3,3).
                int w = button.getWidth() - x - borderGap;
                int h = button.getHeight() - y - borderGap;

                SeahorseDrawing.fillRoundedRect(g, x, y, w, h, borderArc);
            }
        } else {
            super.paintBackground(g, button);
        }
    }

    protected ButtonColorScheme resolveColorScheme(JComponent component) {
        return LAFUtil.resolve(laf, SECOND_LEVEL_BUTTON);
    }

    protected FontSettings resolveFontSettings(JComponent component) {
        return FontSettings.DEFAULT_FONT_SETTINGS;
    }

    @Override
    protected TopNavSecLevelButtonSizeScheme resolveSizeScheme(JComponent component) {
        return SIZE_SCHEME;
    }

}
