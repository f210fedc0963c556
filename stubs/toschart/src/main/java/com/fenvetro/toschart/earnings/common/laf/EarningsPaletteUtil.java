// Stand-in for the chart engine (com.fenvetro.toschart): the palette of the earnings charts.
package com.fenvetro.toschart.earnings.common.laf;

import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

public final class EarningsPaletteUtil {
    private EarningsPaletteUtil() {
    }

    /**
     * Every palette of the result is the two row backgrounds, odd then even, taken in turn.
     */
    public static PaletteLookAndFeel buildPaletteLaf(Color backgroundOdd, Color backgroundEven) {
        List<Color> rows = Arrays.asList(backgroundOdd, backgroundEven);
        return (paletteName, index) -> rows.get(Math.floorMod(index, rows.size()));
    }
}
