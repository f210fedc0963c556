/*
 * Selected-cell renderer colors: the foreground is inherited from BrightTableSelectionColorScheme,
 * and the background is replaced with the palette's transparent color.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightTableSelectedCellRendererColorScheme extends BrightTableSelectionColorScheme {

    public BrightTableSelectedCellRendererColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }
}
