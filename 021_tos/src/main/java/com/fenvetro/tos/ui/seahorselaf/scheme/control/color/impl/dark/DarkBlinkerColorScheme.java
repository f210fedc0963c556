/*
 * Gives the blinker a single color, taken from D_111 through the palette overload that also takes
 * a float, here 0.6f.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BlinkerColorScheme;

import java.awt.Color;

public class DarkBlinkerColorScheme implements BlinkerColorScheme {
    /**
     * Protected so that subclasses can resolve further keys from the same palette.
     */
    protected final ColorPalette colorPalette;

    public DarkBlinkerColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBlinkerColor() {
        return colorPalette.getColor(ColorKey.D_111, 0.6f);
    }
}
