/*
 * Table header renderer colors, with background and foreground each taken from a fixed palette
 * key.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class BrightTableHeaderRendererColorScheme implements ComponentColorScheme {

    protected final ColorPalette colorPalette;

    public BrightTableHeaderRendererColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        // Unlike the cell renderer, the header background is an actual palette color rather than
        // transparent.
        return colorPalette.getColor(ColorKey.B_267);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_233);
    }
}
