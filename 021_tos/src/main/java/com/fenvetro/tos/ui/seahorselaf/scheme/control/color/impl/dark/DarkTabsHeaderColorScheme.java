/*
 * Gives tab headers their own background and foreground keys. The palette and the separator scheme
 * are handed to the shared header base, which holds them. Only the two plain colors are chosen
 * here, and any separator color comes from the scheme passed in.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractHeaderColorScheme;

import java.awt.Color;

/**
 * Dark Tabs Header Color Scheme implementation.
 */
public class DarkTabsHeaderColorScheme extends AbstractHeaderColorScheme {
    public DarkTabsHeaderColorScheme(final ColorPalette colorPalette,
                                     final ComponentColorScheme separatorColorScheme) {
        super(colorPalette, separatorColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        // D_141 is used nowhere else in these schemes.
        return this.colorPalette.getColor(ColorKey.D_141);
    }

    @Override
    public Color getForegroundColor() {
        // D_140 is shared with the message selection border and the trader log note body.
        return this.colorPalette.getColor(ColorKey.D_140);
    }
}
