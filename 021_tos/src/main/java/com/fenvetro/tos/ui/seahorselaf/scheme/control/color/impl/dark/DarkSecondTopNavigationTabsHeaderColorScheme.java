/*
 * Takes the dark first-level navigation header scheme and changes only its background, which it
 * maps to D_151.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class DarkSecondTopNavigationTabsHeaderColorScheme extends DarkFirstTopNavigationHeaderColorScheme {

    public DarkSecondTopNavigationTabsHeaderColorScheme(ColorPalette colorPalette, ComponentColorScheme separatorColorScheme) {
        super(colorPalette, separatorColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        // The foreground and the separator scheme passed to the constructor are still handled by
        // DarkFirstTopNavigationHeaderColorScheme.
        return colorPalette.getColor(ColorKey.D_151);
    }

}
