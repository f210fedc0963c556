/*
 * Gives a pill component a background from a key chosen by whoever builds it, and a foreground
 * always taken from D_102.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

class DarkPillColorScheme implements ComponentColorScheme {

    protected final ColorPalette colorPalette;
    private final ColorKey bgColorKey;

    /**
     * Neither argument is checked, so a null palette fails only when a getter is first called.
     */
    DarkPillColorScheme(ColorPalette colorPalette, ColorKey bgColorKey) {
        this.colorPalette = colorPalette;
        this.bgColorKey = bgColorKey;
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(bgColorKey);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }
}
