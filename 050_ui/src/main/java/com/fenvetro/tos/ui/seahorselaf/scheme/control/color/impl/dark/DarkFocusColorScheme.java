/*
 * Dark theme focus scheme returning the palette color for ColorKey.D_FOCUS, with the palette kept
 * in a protected field so the error subclass can look up another key.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

public class DarkFocusColorScheme implements FocusColorScheme {

    protected final ColorPalette colorPalette;

    public DarkFocusColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getFocusColor() {
        return colorPalette.getColor(ColorKey.D_FOCUS);
    }
}
