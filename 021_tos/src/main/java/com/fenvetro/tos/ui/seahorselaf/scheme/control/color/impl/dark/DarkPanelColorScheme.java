/*
 * Panels take the dark transparent component colors unchanged, under a type of their own.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

public class DarkPanelColorScheme extends DarkTransparentComponentColorScheme {
    public DarkPanelColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }
}
