/*
 * Gives a dark button its background, hover and pressed fills, its foreground, its focused-pressed
 * text and its disabled text, each taken from a palette key. Unlike the focus-only constructors of
 * the flat and icon schemes, it also hands border and inner-glow schemes to the superclass.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

public class DarkGreenButtonColorScheme extends AbstractButtonColorScheme {

    public DarkGreenButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme, BorderColorScheme borderColorScheme, InnerGlowColorScheme innerGlowColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme, innerGlowColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_117); // Background
    }

    /**
     * Hover uses D_118, the same key as the green inner-glow scheme's base glow and as this
     * class's disabled foreground.
     */
    public Color getButtonBackgroundHoverColor() {
        return colorPalette.getColor(ColorKey.D_118);
    }

    /**
     * Pressed uses D_136, the same key as the green inner-glow scheme's pressed glow.
     */
    public Color getButtonBackgroundPressedColor() {
        return colorPalette.getColor(ColorKey.D_136);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getButtonFocusedForegroundPressedColor() {
        return colorPalette.getColor(ColorKey.D_181);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        // Shares key D_118 with the hover background, so disabled text and the hover fill come out
        // as the same colour.
        return colorPalette.getColor(ColorKey.D_118);
    }
}
