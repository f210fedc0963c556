/*
 * Gives the floating data box its colors, each looked up from the palette on every call. The
 * background is ColorKey.B_201 passed with a 0.9F factor, the border ColorKey.B_205, OHLC names
 * ColorKey.B_209 and OHLC values ColorKey.B_202. Only the background getter is marked @Override.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;

import java.awt.Color;

public class BrightDataBoxColorScheme implements DataBoxLookAndFeel {
    private final ColorPalette colorPalette;


    public BrightDataBoxColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getFloatingDataBoxBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_201,0.9F);
    }

    public Color getFloatingDataBoxBorderColor() {
        return colorPalette.getColor(ColorKey.B_205);
    }

    public Color getFloatingDataBoxOhlcNameColor() {
        return colorPalette.getColor(ColorKey.B_209);
    }

    public Color getFloatingDataBoxOhlcValueColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }
}
