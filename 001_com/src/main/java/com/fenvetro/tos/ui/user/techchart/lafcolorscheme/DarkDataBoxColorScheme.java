/*
 * Supplies the floating data box colors for the dark theme from the palette. The background is
 * D_141 with 0.9f as a second argument, the border is D_103, OHLC names are D_130 and OHLC values
 * are D_113.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;

import java.awt.Color;

public class DarkDataBoxColorScheme implements DataBoxLookAndFeel {

    private final ColorPalette colorPalette;

    public DarkDataBoxColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getFloatingDataBoxBackgroundColor() {
        // This is the only getter here that uses the float overload; the other three call the
        // single-argument getColor.
        return colorPalette.getColor(ColorKey.D_141, 0.9f);
    }

    @Override
    public Color getFloatingDataBoxBorderColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    @Override
    public Color getFloatingDataBoxOhlcNameColor() {
        return colorPalette.getColor(ColorKey.D_130);
    }

    @Override
    public Color getFloatingDataBoxOhlcValueColor() {
        return colorPalette.getColor(ColorKey.D_113);
    }
}
