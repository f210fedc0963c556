/*
 * Dark-theme color keys for the product curve chart: background, crosshair, axis text and scale
 * lines. The data box reuses the same keys, so its background matches the chart background, its
 * border matches the scale lines, and its names and values match the crosshair and axis text.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;

public class TosDarkProductCurveLookAndFeelColorScheme
    extends TosProductCurveLookAndFeelColorScheme
{

    public TosDarkProductCurveLookAndFeelColorScheme(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected ColorKey getBackgroundColorKey() {
        return ColorKey.D_141;
    }

    @Override
    protected ColorKey getCrosshairColorKey() {
        return ColorKey.D_107;
    }

    @Override
    protected ColorKey getAxisTextColorKey() {
        return ColorKey.D_107;
    }

    @Override
    protected ColorKey getScaleLinesColorKey() {
        return ColorKey.D_103;
    }

    @Override
    protected DataBoxLookAndFeel createDataBoxLookAndFeel() {
        // Arguments follow the constructor order: background, border, name color, value color.
        return new TosProductCurveDataBoxLookAndFeel(
            colorPalette,
            ColorKey.D_141,
            ColorKey.D_103,
            ColorKey.D_107,
            ColorKey.D_107
        );
    }

}
