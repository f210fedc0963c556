package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * The standard implementation of the color scheme for the selected table cell renderer
 */
public class DarkTableSelectedCellRendererColorScheme extends DarkTableSelectionColorScheme {

    public DarkTableSelectedCellRendererColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }


    @Override
    public Color getBackgroundColor() {
        // Only the background is transparent here; every other color comes from
        // DarkTableSelectionColorScheme.
        return colorPalette.getTransparent();
    }


}
