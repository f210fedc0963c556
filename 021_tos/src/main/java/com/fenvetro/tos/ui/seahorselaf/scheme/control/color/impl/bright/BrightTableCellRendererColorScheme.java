/*
 * Table cell renderer colors: a transparent background and the palette's text-and-values color as
 * foreground.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class BrightTableCellRendererColorScheme implements ComponentColorScheme {

    protected final ColorPalette colorPalette;

    public BrightTableCellRendererColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        // Transparent, so whatever the table paints behind the cell remains visible through the
        // renderer.
        return colorPalette.getTransparent();
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_TEXT_AND_VALUES);
    }
}
