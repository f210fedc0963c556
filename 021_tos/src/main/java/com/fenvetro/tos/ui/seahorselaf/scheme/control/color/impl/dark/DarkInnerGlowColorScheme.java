/*
 * Provides the default dark inner-glow colours for the normal, hover and pressed states. It is
 * built like the green variant but uses keys D_103, D_116 and D_105. Each colour is read from the
 * stored palette on every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;

import java.awt.Color;

public class DarkInnerGlowColorScheme implements InnerGlowColorScheme {

    private final ColorPalette colorPalette;

    public DarkInnerGlowColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    public Color getInnerGlowColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    /**
     * Hover uses D_116, the same key the icon button and menu item schemes use for disabled
     * foreground.
     */
    public Color getInnerGlowHoverColor() {
        return colorPalette.getColor(ColorKey.D_116);
    }

    public Color getInnerGlowPressedColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }
}
