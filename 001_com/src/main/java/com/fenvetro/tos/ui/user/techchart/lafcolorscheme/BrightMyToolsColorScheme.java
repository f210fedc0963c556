/*
 * Resolves four My Tools colors from fixed keys of the palette given at construction, with one
 * lookup per getter call.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightMyToolsColorScheme
        implements MyToolsColorScheme
{
    private final ColorPalette colorPalette;

    public BrightMyToolsColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    /**
     * Regular and edit backgrounds use different keys (B_236 versus B_210), so switching between
     * the two states changes the fill.
     */
    @Override
    public Color getMyToolsRegularBackground() {
        return colorPalette.getColor(ColorKey.B_236);
    }

    @Override
    public Color getMyToolsEditBackground() {
        return colorPalette.getColor(ColorKey.B_210);
    }

    @Override
    public Color getDropLineColor() {
        return colorPalette.getColor(ColorKey.B_204);
    }

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(ColorKey.B_205);
    }

}
