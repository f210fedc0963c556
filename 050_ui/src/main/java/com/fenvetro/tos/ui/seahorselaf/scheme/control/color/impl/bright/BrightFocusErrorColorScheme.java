/*
 * Bright focus scheme for an error state that keeps the parent's palette and only swaps the focus
 * lookup to ColorKey.B_223, the same key the bright error input border uses.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightFocusErrorColorScheme extends BrightFocusColorScheme {

    public BrightFocusErrorColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getFocusColor() {
        return colorPalette.getColor(ColorKey.B_223);
    }
}
