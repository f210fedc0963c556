/*
 * Reuses every color of BrightEmbeddedButtonColorScheme for mode buttons and changes only the
 * foreground, which is read from palette key B_277 on each call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightModeButtonColorScheme extends BrightEmbeddedButtonColorScheme {

    public BrightModeButtonColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(B_277);
    }
}
