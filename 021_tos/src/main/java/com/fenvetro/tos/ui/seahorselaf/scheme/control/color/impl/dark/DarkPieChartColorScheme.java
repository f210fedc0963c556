/*
 * Colors pie chart slices and labels from the dark palette, reading a key on each call. Selected
 * and deselected slices both come from D_111, the deselected one through the two-argument getColor
 * with 0.35f. Empty slices use D_141, and the rollover overlay uses D_102 with 0.3f.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PieChartColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkPieChartColorScheme implements PieChartColorScheme {
    private final ColorPalette colorPalette;

    public DarkPieChartColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getSelectedPieceColor(Object colorKey) {
        return colorPalette.getColor(D_111);
    }

    @Override
    public Color getDeselectedPieceColor(Object colorKey) {
        return colorPalette.getColor(D_111, 0.35f);
    }

    @Override
    public Color getEmptyPieceColor() {
        return colorPalette.getColor(D_141);
    }

    @Override
    public Color getRolloverOverlayColor() {
        return colorPalette.getColor(D_102, 0.3f);
    }

    @Override
    public Color getTextLabelColor() {
        return colorPalette.getColor(D_126);
    }

    /**
     * Bold labels share D_113 with the value text; plain labels use D_126.
     */
    @Override
    public Color getBoldTextLabelColor() {
        return colorPalette.getColor(D_113);
    }

    @Override
    public Color getTextValueColor() {
        return colorPalette.getColor(D_113);
    }
}
