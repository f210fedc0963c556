/*
 * Colors the separators between segments: a transparent background and a faint foreground made
 * from one palette key.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class DarkSegmentSeparatorColorScheme implements ComponentColorScheme {

    protected final ColorPalette colorPalette;

    public DarkSegmentSeparatorColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }


    @Override
    public Color getBackgroundColor() {
        // Returns the palette's transparent color, so there is no background fill of its own.
        return colorPalette.getTransparent();
    }

    @Override
    public Color getForegroundColor() {
        // Uses the same key as DarkSeparatorColorScheme but passes 0.1f instead of 0.2f, half the
        // value used for ordinary separators.
        return colorPalette.getColor(ColorKey.D_102, 0.1f);
    }

}
