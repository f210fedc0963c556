/*
 * Bright palette mapping for a two-sided toggle switch, with the focus scheme handed to
 * AbstractToggleColorScheme. The top border, bottom border and body each follow the same pattern:
 * the left side is B_205, the right side is B_210 and the disabled state is B_206. Label colors
 * are B_202 whether or not a side is selected.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractToggleColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightToggleColorScheme extends AbstractToggleColorScheme {

    public BrightToggleColorScheme(final ColorPalette colorPalette, final FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getSwitcherBackgroundColor() {
        return colorPalette.getColor(B_212);
    }

    @Override
    public Color getSwitcherDisabledBackgroundColor() {
        return colorPalette.getColor(B_205);
    }

    @Override
    public Color getSwitcherForegroundColor() {
        return colorPalette.getColor(B_205);
    }

    @Override
    public Color getSwitcherDisabledForegroundColor() {
        return colorPalette.getColor(B_206);
    }

    @Override
    public Color getLabelColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getLeftLabelSelectedColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getRightLabelSelectedColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getTopBorderLeftColor() {
        return colorPalette.getColor(B_205);
    }

    @Override
    public Color getTopBorderRightColor() {
        return colorPalette.getColor(B_210);
    }

    @Override
    public Color getTopBorderDisabledColor() {
        return colorPalette.getColor(B_206);
    }

    @Override
    public Color getBottomBorderLeftColor() {
        return colorPalette.getColor(B_205);
    }

    @Override
    public Color getBottomBorderRightColor() {
        return colorPalette.getColor(B_210);
    }

    @Override
    public Color getBottomBorderDisabledColor() {
        return colorPalette.getColor(B_206);
    }

    @Override
    public Color getBodyLeftColor() {
        return colorPalette.getColor(B_205);
    }

    @Override
    public Color getBodyRightColor() {
        return colorPalette.getColor(B_210);
    }

    @Override
    public Color getBodyDisabledColor() {
        return colorPalette.getColor(B_206);
    }

}
