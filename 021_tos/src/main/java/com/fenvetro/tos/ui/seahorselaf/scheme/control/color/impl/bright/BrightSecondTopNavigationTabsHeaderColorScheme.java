/*
 * Extends the bright tabs header scheme for the second top navigation level, forwarding the
 * palette and separator scheme and replacing only the header background.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class BrightSecondTopNavigationTabsHeaderColorScheme extends BrightTabsHeaderColorScheme {

    public BrightSecondTopNavigationTabsHeaderColorScheme(ColorPalette colorPalette,
                                                          ComponentColorScheme separatorColorScheme)
    {
        super(colorPalette, separatorColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        // Only the background differs from BrightTabsHeaderColorScheme; separator and other colors
        // still come from the parent and the passed separator scheme.
        return colorPalette.getColor(ColorKey.B_204);
    }
}
