/*
 * Panels take all their colors from BrightTransparentComponentColorScheme; this class overrides
 * nothing and only passes the palette on.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

public class BrightPanelColorScheme extends BrightTransparentComponentColorScheme {

    public BrightPanelColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }
}
