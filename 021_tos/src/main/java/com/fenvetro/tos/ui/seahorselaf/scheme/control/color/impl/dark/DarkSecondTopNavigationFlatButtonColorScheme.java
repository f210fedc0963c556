/*
 * Keeps all the dark flat button colors except the selected background, which it maps to D_101.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

public class DarkSecondTopNavigationFlatButtonColorScheme extends DarkFlatButtonColorScheme {

    public DarkSecondTopNavigationFlatButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getButtonBackgroundSelectedColor() {
        // Only the selected state changes here. Every other state, and focus through the forwarded
        // focus scheme, still comes from DarkFlatButtonColorScheme.
        return colorPalette.getColor(ColorKey.D_101);
    }

}
