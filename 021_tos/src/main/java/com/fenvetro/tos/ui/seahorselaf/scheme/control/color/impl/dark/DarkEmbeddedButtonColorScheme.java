/*
 * Button scheme that takes only an inner glow scheme. Focus and border schemes are passed as null,
 * the foreground changes from D_181 to D_182, and all other colors come from
 * DarkButtonColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;

import java.awt.Color;

public class DarkEmbeddedButtonColorScheme extends DarkButtonColorScheme {

    public DarkEmbeddedButtonColorScheme(ColorPalette colorPalette, InnerGlowColorScheme innerGlowColorScheme) {
        super(colorPalette, null, null, innerGlowColorScheme);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_182);
    }

}
