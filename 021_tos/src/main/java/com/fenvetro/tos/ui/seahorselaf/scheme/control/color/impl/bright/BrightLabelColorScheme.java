/*
 * A label color set identical to its transparent-component parent; it only passes the palette
 * through.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

public class BrightLabelColorScheme extends BrightTransparentComponentColorScheme {

    public BrightLabelColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }
}
