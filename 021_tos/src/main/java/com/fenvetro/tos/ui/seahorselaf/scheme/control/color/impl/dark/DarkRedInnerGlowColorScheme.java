/*
 * Gives red buttons their inner glow colors from three palette keys, read on each call: D_122
 * normal, D_123 hover and D_150 pressed. The normal and pressed keys match the red button's hover
 * and pressed backgrounds.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkRedInnerGlowColorScheme implements InnerGlowColorScheme {

    private final ColorPalette colorPalette;

    public DarkRedInnerGlowColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    public Color getInnerGlowColor() {
        return colorPalette.getColor(D_122);
    }

    public Color getInnerGlowHoverColor() {
        return colorPalette.getColor(D_123);
    }

    public Color getInnerGlowPressedColor() {
        return colorPalette.getColor(D_150);
    }
}
