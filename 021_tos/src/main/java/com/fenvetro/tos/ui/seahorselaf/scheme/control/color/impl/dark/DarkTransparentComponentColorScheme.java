/*
 * Inherits all dark component colors but returns the palette's transparent color as background, so
 * only the parent shows behind.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkTransparentComponentColorScheme extends DarkComponentColorScheme {
    public DarkTransparentComponentColorScheme(final ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getBackgroundColor() {
        return this.colorPalette.getTransparent();
    }
}
