/*
 * Dark error border built on DarkBorderColorScheme: the normal and focused borders use
 * ColorKey.D_124, the disabled border reaches D_124 through the inherited call to getBorderColor,
 * and the shadow stays the parent's D_103 lookup with 0.53f.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkTextInputBorderErrorColorScheme extends DarkBorderColorScheme {

    public DarkTextInputBorderErrorColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(ColorKey.D_124);
    }

    @Override
    public Color getFocusedBorderColor() {
        return colorPalette.getColor(ColorKey.D_124);
    }
}
