/*
 * A flat-button color set that takes every color from its flat-button parent except the pressed
 * background.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

public class BrightFirstTopNavigationFlatButtonColorScheme extends BrightFlatButtonColorScheme {

    public BrightFirstTopNavigationFlatButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getButtonBackgroundPressedColor() {
        // Same key and 0.9f factor as the parent's selected background, so pressed and selected
        // draw alike here, whereas the parent's pressed color uses B_277 at 0.15f.
        return colorPalette.getColor(ColorKey.B_201, 0.9f);
    }
}
