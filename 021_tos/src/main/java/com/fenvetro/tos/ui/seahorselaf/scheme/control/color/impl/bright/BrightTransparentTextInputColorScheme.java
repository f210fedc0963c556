/*
 * Bright text input whose enabled and disabled backgrounds are both the palette's transparent
 * color.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;

import java.awt.Color;

public class BrightTransparentTextInputColorScheme extends BrightTextInputColorScheme {

    public BrightTransparentTextInputColorScheme(final ColorPalette colorPalette, final ButtonColorScheme rightIconButtonColorScheme) {
        // Passes null for the focus and border schemes, so only the palette and the right-icon
        // button scheme reach AbstractTextInputColorScheme.
        super(colorPalette, null, null, rightIconButtonColorScheme);
    }

    @Override
    public Color getTextInputBackground() {
        return colorPalette.getTransparent();
    }

    @Override
    public Color getTextInputDisabledBackground() {
        return colorPalette.getTransparent();
    }

}
