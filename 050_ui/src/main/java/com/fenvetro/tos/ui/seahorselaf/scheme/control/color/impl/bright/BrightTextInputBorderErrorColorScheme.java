/*
 * Bright text input border for an error state: overriding only getBorderColor moves the normal,
 * focused and disabled borders to ColorKey.B_223 through the parent's delegation, while the shadow
 * stays null.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightTextInputBorderErrorColorScheme extends BrightTextInputBorderColorScheme {

    public BrightTextInputBorderErrorColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(ColorKey.B_223);
    }
}
