/*
 * A tabs-header color set that keeps its parent's behavior and passes the separator scheme
 * through, replacing only the background color.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class BrightFirstTopNavigationTabsHeaderColorScheme extends BrightTabsHeaderColorScheme {

    public BrightFirstTopNavigationTabsHeaderColorScheme(ColorPalette colorPalette,
                                                         ComponentColorScheme separatorColorScheme) {
        super(colorPalette, separatorColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        // Looked up in the palette on every call rather than stored in a field.
        return colorPalette.getColor(ColorKey.B_212);
    }
}
