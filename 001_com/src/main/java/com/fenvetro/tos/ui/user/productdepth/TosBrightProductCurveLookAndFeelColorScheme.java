/*
 * Bright-theme color keys for the product curve chart: background, crosshair, axis text and scale
 * lines. The data box reuses the same keys, so its background matches the chart background, its
 * border matches the scale lines, and its names and values match the crosshair and axis text.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;

public class TosBrightProductCurveLookAndFeelColorScheme
    extends TosProductCurveLookAndFeelColorScheme
{

    public TosBrightProductCurveLookAndFeelColorScheme(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected ColorKey getBackgroundColorKey() {
        return ColorKey.B_201;
    }

    @Override
    protected ColorKey getCrosshairColorKey() {
        return ColorKey.B_206;
    }

    @Override
    protected ColorKey getAxisTextColorKey() {
        return ColorKey.B_206;
    }

    @Override
    protected ColorKey getScaleLinesColorKey() {
        return ColorKey.B_205;
    }

    @Override
    protected DataBoxLookAndFeel createDataBoxLookAndFeel() {
        // Arguments follow the constructor order: background, border, name color, value color.
        return new TosProductCurveDataBoxLookAndFeel(
            colorPalette,
            ColorKey.B_201,
            ColorKey.B_205,
            ColorKey.B_206,
            ColorKey.B_206
        );
    }

}
