/*
 * Reuses the embedded-button dark scheme, passing the palette and inner-glow scheme straight up,
 * and changes only the foreground, which reads D_181 on each call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkModeButtonColorScheme extends DarkEmbeddedButtonColorScheme {

    public DarkModeButtonColorScheme(ColorPalette colorPalette, InnerGlowColorScheme innerGlowColorScheme) {
        super(colorPalette, innerGlowColorScheme);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(D_181);
    }
}
