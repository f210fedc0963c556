/*
 * Supplies border colors from a shared ColorPalette. The focused and shadow colors are looked up
 * by key, while the normal border color is returned as null.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;

import java.awt.Color;

public class BrightBorderColorScheme implements BorderColorScheme {

    protected final ColorPalette colorPalette;

    public BrightBorderColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBorderColor() {
        return null;
    }

    @Override
    public Color getFocusedBorderColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    /**
     * Disabled state returns whatever getBorderColor gives, so it is null here, and a subclass
     * that overrides getBorderColor changes both states at once.
     */
    @Override
    public Color getDisabledBorderColor() {
        return getBorderColor();
    }

    @Override
    public Color getBorderShadowColor() {
        return colorPalette.getColor(ColorKey.B_232);
    }
}
