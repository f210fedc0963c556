/*
 * Supplies the colors of year-end, day-end and third-Friday marking lines, reading each from the
 * shared TosChartLafColorScheme. TosChartLookAndFeel reads the same three scheme entries, so the
 * chart and its marking lines use the same values.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.toschart.markinglines.laf.MarkingLaf;

import java.awt.Color;

public class TosChartMarkingLaf implements MarkingLaf {

    private final TosChartLafColorScheme tosChartLafColorScheme;

    public TosChartMarkingLaf(TosChartLafColorScheme tosChartLafColorScheme) {
        this.tosChartLafColorScheme = tosChartLafColorScheme;
    }

    @Override
    public Color getYearEndLineColor() {
        return tosChartLafColorScheme.getEndOfYearColor();
    }

    @Override
    public Color getDayEndLineColor() {
        return tosChartLafColorScheme.getEndOfDayColor();
    }

    @Override
    public Color getThirdFridayLineColor() {
        return tosChartLafColorScheme.getThirdFridayColor();
    }

}
