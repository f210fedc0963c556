/*
 * Colors general separators: a transparent background and a foreground from D_102 with the float
 * 0.2f.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class DarkSeparatorColorScheme implements ComponentColorScheme {

    protected final ColorPalette colorPalette;

    public DarkSeparatorColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }

    @Override
    public Color getForegroundColor() {
        // Passes 0.2f, twice the 0.1f that DarkSegmentSeparatorColorScheme gives the same key.
        return colorPalette.getColor(ColorKey.D_102, 0.2f);
    }
}
