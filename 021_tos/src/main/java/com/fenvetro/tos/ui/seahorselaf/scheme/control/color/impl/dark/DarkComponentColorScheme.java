/*
 * Basic dark component colors: background D_101 and foreground D_102, both read from the palette
 * captured at construction.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class DarkComponentColorScheme implements ComponentColorScheme {

    /**
     * Protected so that subclasses can resolve further keys from the same palette.
     */
    protected final ColorPalette colorPalette;

    public DarkComponentColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

}
