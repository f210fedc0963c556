// Stand-in for the chart engine (com.fenvetro.toschart): turns the colors chart settings hold into
// the colors painted.
package com.fenvetro.toschart.regular.laf;

import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;

public final class PaletteColorConverter {
    private static final PaletteColorConverter CONVERTER = new PaletteColorConverter();

    private PaletteColorConverter() {
    }

    public static PaletteColorConverter converter() {
        return CONVERTER;
    }

    /**
     * @return the color the setting holds; null for no setting
     */
    public Color convert(ChartColor chartColor) {
        return chartColor == null ? null : chartColor.getColor();
    }
}
