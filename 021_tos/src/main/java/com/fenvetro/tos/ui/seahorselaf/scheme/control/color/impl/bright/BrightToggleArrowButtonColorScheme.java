/*
 * Bright colors for a toggle arrow button. It splits them into label and icon colors for the
 * collapsed, expanded and rollover states, plus a disabled label color. The class stores only the
 * palette and resolves keys on each call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleArrowButtonColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightToggleArrowButtonColorScheme implements ToggleArrowButtonColorScheme {

    private final ColorPalette colorPalette;

    public BrightToggleArrowButtonColorScheme(final ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getLabelCollapsedColor() {
        return colorPalette.getColor(B_203);
    }

    @Override
    public Color getLabelExpandedColor() {
        return colorPalette.getColor(B_230);
    }

    @Override
    public Color getLabelRolloverColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getLabelDisabledColor() {
        return colorPalette.getColor(B_230);
    }

    @Override
    public Color getIconCollapsedColor() {
        return colorPalette.getColor(B_203);
    }

    @Override
    public Color getIconExpandedColor() {
        return colorPalette.getColor(B_203);
    }

    @Override
    public Color getIconRolloverColor() {
        return colorPalette.getColor(B_202);
    }

}
