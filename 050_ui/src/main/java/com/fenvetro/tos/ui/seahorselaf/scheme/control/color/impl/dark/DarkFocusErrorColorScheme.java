/*
 * Dark focus scheme for an error state that only replaces the focus color with ColorKey.D_124, the
 * same key the dark error input border uses.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkFocusErrorColorScheme extends DarkFocusColorScheme {

    public DarkFocusErrorColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getFocusColor() {
        return colorPalette.getColor(ColorKey.D_124);
    }
}
