/*
 * Colors the separators between segments. The background is the palette's transparent color and
 * the foreground is a weak tint of B_202.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class BrightSegmentSeparatorColorScheme implements ComponentColorScheme {
    protected final ColorPalette colorPalette;

    public BrightSegmentSeparatorColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }

    @Override
    public Color getForegroundColor() {
        // Passes 0.1f with B_202, half the 0.2f that BrightSeparatorColorScheme passes for the
        // same key, so segment separators come out lighter than ordinary ones.
        return colorPalette.getColor(ColorKey.B_202, 0.1f);
    }
}
