/*
 * Colors the fixed data box from two palette keys: ColorKey.B_252 for its background and
 * ColorKey.B_208 for its OHLC color. Each getter queries the palette on every call.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLaf;

import java.awt.Color;

public class BrightFixedDataboxColorScheme implements FixedDataBoxLaf {
    private final ColorPalette colorPalette;


    public BrightFixedDataboxColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    public Color getFixedDataBoxBackground() {
        return colorPalette.getColor(ColorKey.B_252);
    }

    public Color getFixedDataBoxOhlcColor() {
        return colorPalette.getColor(ColorKey.B_208);
    }
}
