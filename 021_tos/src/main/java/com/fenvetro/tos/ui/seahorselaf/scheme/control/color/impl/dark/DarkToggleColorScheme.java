/*
 * Colors a two-sided toggle switch: the switcher, its labels, a top and bottom border and a body.
 * Each getter maps to one palette key, and the left and right parts use different keys. Disabled
 * variants are separate getters. Focus colors come from the scheme passed to the abstract base.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractToggleColorScheme;

import java.awt.Color;

public class DarkToggleColorScheme extends AbstractToggleColorScheme {
    public DarkToggleColorScheme(final ColorPalette colorPalette, final FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getSwitcherBackgroundColor() {
        // D_128 is shared by the switcher background and all three label getters, so these four
        // always change together when the key changes.
        return this.colorPalette.getColor(ColorKey.D_128);
    }

    @Override
    public Color getSwitcherDisabledBackgroundColor() {
        return this.colorPalette.getColor(ColorKey.D_106);
    }

    @Override
    public Color getSwitcherForegroundColor() {
        // Switcher foreground D_126 is the same key as the message timestamp color.
        return this.colorPalette.getColor(ColorKey.D_126);
    }

    @Override
    public Color getSwitcherDisabledForegroundColor() {
        // D_105 is reused by the top-left border and the disabled body, so disabled switcher
        // foreground and disabled body render alike.
        return this.colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getLabelColor() {
        return this.colorPalette.getColor(ColorKey.D_128);
    }

    /**
     * The left and right selected labels use the same key as the plain label, so selection does
     * not change label color.
     */
    @Override
    public Color getLeftLabelSelectedColor() {
        return this.colorPalette.getColor(ColorKey.D_128);
    }

    @Override
    public Color getRightLabelSelectedColor() {
        return this.colorPalette.getColor(ColorKey.D_128);
    }

    @Override
    public Color getTopBorderLeftColor() {
        // The top edge runs from D_105 on the left to D_134 on the right; D_134 is also the
        // message execution scanner background.
        return this.colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getTopBorderRightColor() {
        return this.colorPalette.getColor(ColorKey.D_134);
    }

    @Override
    public Color getTopBorderDisabledColor() {
        return this.colorPalette.getColor(ColorKey.D_115);
    }

    @Override
    public Color getBottomBorderLeftColor() {
        // The bottom edge uses D_135 on the left and D_133 on the right; D_133 is the table
        // selection background.
        return this.colorPalette.getColor(ColorKey.D_135);
    }

    @Override
    public Color getBottomBorderRightColor() {
        return this.colorPalette.getColor(ColorKey.D_133);
    }

    @Override
    public Color getBottomBorderDisabledColor() {
        return this.colorPalette.getColor(ColorKey.D_109);
    }

    @Override
    public Color getBodyLeftColor() {
        // Body left D_106 is the same key as the disabled switcher background and the input
        // placeholder.
        return this.colorPalette.getColor(ColorKey.D_106);
    }

    @Override
    public Color getBodyRightColor() {
        // Body right D_110 matches the text input selection color.
        return this.colorPalette.getColor(ColorKey.D_110);
    }

    @Override
    public Color getBodyDisabledColor() {
        return this.colorPalette.getColor(ColorKey.D_105);
    }
}
