/*
 * Table selection colors: a B_209 background and a B_201 foreground.
 * BrightTableSelectedCellRendererColorScheme extends this class and keeps this foreground.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class BrightTableSelectionColorScheme implements ComponentColorScheme {

    protected final ColorPalette colorPalette;

    public BrightTableSelectionColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        // BrightTableSelectedCellRendererColorScheme overrides this background with the
        // transparent color.
        return colorPalette.getColor(ColorKey.B_209);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }
}
