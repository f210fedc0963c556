/*
 * Header colors for the first top navigation bar: background D_108 and foreground D_113. The
 * separator scheme is not read here and is handed, together with the palette, to
 * AbstractHeaderColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractHeaderColorScheme;

import java.awt.Color;

public class DarkFirstTopNavigationHeaderColorScheme extends AbstractHeaderColorScheme {

    public DarkFirstTopNavigationHeaderColorScheme(ColorPalette colorPalette, ComponentColorScheme separatorColorScheme) {
        super(colorPalette, separatorColorScheme);
    }

    /**
     * D_108 is the same key DarkCalendarColorScheme uses for its header background, so the two
     * headers resolve to one color.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_108);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_113);
    }
}
