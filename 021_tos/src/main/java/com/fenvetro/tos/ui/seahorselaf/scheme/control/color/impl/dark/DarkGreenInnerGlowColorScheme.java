/*
 * Provides inner-glow colours for the normal, hover and pressed states from three palette keys.
 * The stored palette is read on every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;

import java.awt.Color;

public class DarkGreenInnerGlowColorScheme implements InnerGlowColorScheme {

    private final ColorPalette colorPalette;

    public DarkGreenInnerGlowColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    /**
     * The base and pressed glows use D_118 and D_136, the same keys as the green button scheme's
     * hover and pressed backgrounds.
     */
    public Color getInnerGlowColor() {
        return colorPalette.getColor(ColorKey.D_118);
    }

    public Color getInnerGlowHoverColor() {
        return colorPalette.getColor(ColorKey.D_125);
    }

    public Color getInnerGlowPressedColor() {
        return colorPalette.getColor(ColorKey.D_136);
    }
}
