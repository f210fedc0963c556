/*
 * Flat button colors for the first top navigation bar. Only the hover background (D_101 with 0.5f)
 * and the pressed background (D_151) are replaced; everything else, including the focus scheme
 * given here, is handled by DarkFlatButtonColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

public class DarkFirstTopNavigationFlatButtonColorScheme extends DarkFlatButtonColorScheme {

    public DarkFirstTopNavigationFlatButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getButtonBackgroundHoverColor() {
        return colorPalette.getColor(ColorKey.D_101, 0.5f);
    }

    @Override
    public Color getButtonBackgroundPressedColor() {
        return colorPalette.getColor(ColorKey.D_151);
    }

}
