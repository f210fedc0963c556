/*
 * Colors pie chart pieces, their text labels and the rollover overlay from the bright palette,
 * reading it on each call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PieChartColorScheme;

import java.awt.Color;

public class BrightPieChartColorScheme implements PieChartColorScheme {

    private final ColorPalette colorPalette;

    public BrightPieChartColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getSelectedPieceColor(Object colorId) {
        return colorPalette.getColor(B_282);
    }

    @Override
    public Color getDeselectedPieceColor(Object colorId) {
        return colorPalette.getColor(B_282, 0.35f);
    }

    @Override
    public Color getEmptyPieceColor() {
        return colorPalette.getColor(B_236);
    }

    @Override
    public Color getRolloverOverlayColor() {
        return colorPalette.getColor(B_201, 0.3f);
    }

    @Override
    public Color getTextLabelColor() {
        return colorPalette.getColor(B_208);
    }

    /**
     * Bold labels and values both use B_202, while plain labels use B_208.
     */
    @Override
    public Color getBoldTextLabelColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getTextValueColor() {
        return colorPalette.getColor(B_202);
    }
}
