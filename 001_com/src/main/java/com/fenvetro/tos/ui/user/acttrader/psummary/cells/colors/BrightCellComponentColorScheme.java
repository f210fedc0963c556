/*
 * Gives table cells their bright-theme background and foreground by looking up two fixed palette
 * keys. The palette passed in is read on every call, and the colors are not cached here.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary.cells.colors;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class BrightCellComponentColorScheme implements ComponentColorScheme {

    /**
     * Protected, so subclasses can read other keys from the same palette.
     */
    protected final ColorPalette colorPalette;

    public BrightCellComponentColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_236);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_205);
    }
}
