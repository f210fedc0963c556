/*
 * Colors ordinary separators: a transparent background from the palette and a B_202 foreground
 * passed with a 0.2f factor.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class BrightSeparatorColorScheme implements ComponentColorScheme {
    protected final ColorPalette colorPalette;

    public BrightSeparatorColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }

    @Override
    public Color getForegroundColor() {
        // Uses 0.2f, twice the 0.1f used by BrightSegmentSeparatorColorScheme for the same key.
        return colorPalette.getColor(ColorKey.B_202, 0.2f);
    }
}
