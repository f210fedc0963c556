/*
 * Supplies the bright background and foreground for tab headers on top of
 * AbstractHeaderColorScheme, which receives the palette and the separator scheme. Both colors are
 * fetched from the palette each time a getter is called.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractHeaderColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightTabsHeaderColorScheme extends AbstractHeaderColorScheme {

    public BrightTabsHeaderColorScheme(final ColorPalette colorPalette,
                                       final ComponentColorScheme separatorColorScheme) {
        super(colorPalette, separatorColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(B_231);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(B_203);
    }

}
