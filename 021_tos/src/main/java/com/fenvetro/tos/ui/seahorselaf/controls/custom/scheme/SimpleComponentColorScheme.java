/*
 * Supplies foreground and background colors by looking up two fixed palette keys in the look and
 * feel's color palette. The lookup runs on every call, so the returned colors follow whatever
 * palette the look and feel holds at that moment.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

/**
 * Layer of indirection for {@link ComponentColorScheme}.
 */
public class SimpleComponentColorScheme implements ComponentColorScheme {

    private final SeahorseLookAndFeel laf;
    private final ColorKey foregroundColorCode;
    private final ColorKey backgroundColorCode;

    public SimpleComponentColorScheme(SeahorseLookAndFeel laf, ColorKey foregroundColorCode, ColorKey backgroundColorCode) {
        this.laf = laf;
        this.foregroundColorCode = foregroundColorCode;
        this.backgroundColorCode = backgroundColorCode;
    }

    @Override
    public Color getBackgroundColor() {
        // The palette is fetched again on each call instead of being stored, so no color is cached
        // in this object.
        return laf.getColorPalette().getColor(backgroundColorCode);
    }

    @Override
    public Color getForegroundColor() {
        return laf.getColorPalette().getColor(foregroundColorCode);
    }
}
