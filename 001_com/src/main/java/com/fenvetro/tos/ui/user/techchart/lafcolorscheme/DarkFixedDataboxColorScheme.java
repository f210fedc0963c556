/*
 * Supplies the fixed data box background (D_115) and OHLC text color (D_113) for the dark theme,
 * reading both from the palette on every call.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLaf;

import java.awt.Color;

public class DarkFixedDataboxColorScheme implements FixedDataBoxLaf {

    private final ColorPalette colorPalette;

    public DarkFixedDataboxColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getFixedDataBoxBackground() {
        return colorPalette.getColor(ColorKey.D_115);
    }

    @Override
    public Color getFixedDataBoxOhlcColor() {
        return colorPalette.getColor(ColorKey.D_113);
    }
}
