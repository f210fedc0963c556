/*
 * Dark theme border colors: ColorKey.D_179 serves the normal, focused and disabled borders through
 * delegation to getBorderColor, and the shadow comes from ColorKey.D_103 with an extra 0.53f
 * argument to the palette lookup.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;

import java.awt.Color;

public class DarkBorderColorScheme implements BorderColorScheme {

    protected final ColorPalette colorPalette;

    public DarkBorderColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(ColorKey.D_179);
    }

    @Override
    public Color getFocusedBorderColor() {
        return getBorderColor();
    }

    @Override
    public Color getDisabledBorderColor() {
        return getBorderColor();
    }

    /**
     * DarkTextInputBorderErrorColorScheme inherits this method unchanged, so the dark error border
     * keeps this same shadow color.
     */
    @Override
    public Color getBorderShadowColor() {
        return colorPalette.getColor(ColorKey.D_103, 0.53f);
    }
}
