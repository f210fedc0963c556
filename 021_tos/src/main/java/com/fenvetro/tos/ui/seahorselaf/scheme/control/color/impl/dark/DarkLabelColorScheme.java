/*
 * Gives labels the dark transparent-component colours unchanged, passing the palette to that
 * superclass and adding nothing else.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

public class DarkLabelColorScheme extends DarkTransparentComponentColorScheme {

    public DarkLabelColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }
}
