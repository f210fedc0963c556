/*
 * Bright component scheme whose background is the palette's transparent color, while all other
 * colors come from BrightComponentColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightTransparentComponentColorScheme extends BrightComponentColorScheme {

    public BrightTransparentComponentColorScheme(final ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }

}
