/*
 * Bright flat-button scheme for tabs that keeps the parent's colors and focus scheme but swaps the
 * pressed background.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightTabsFlatButtonColorScheme extends BrightFlatButtonColorScheme {

    public BrightTabsFlatButtonColorScheme(final ColorPalette colorPalette, final FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getButtonBackgroundPressedColor() {
        return colorPalette.getColor(B_201, 0.9f);
    }

}
