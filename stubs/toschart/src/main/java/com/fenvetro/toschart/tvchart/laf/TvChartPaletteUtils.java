// Stand-in for the chart engine (com.fenvetro.toschart): the palette of the simple chart.
package com.fenvetro.toschart.tvchart.laf;

import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TvChartPaletteUtils {
    private TvChartPaletteUtils() {
    }

    /**
     * The "regular" palette holds the chart colors in the order of the parameters, "background"
     * and "simple" hold the given lists. Indexes past the end wrap around.
     */
    public static PaletteLookAndFeel buildTvChartPaletteLaf(Color plotColor, Color plotBackgroundColor, Color markColor,
            Color axisBackgroundColor, Color headerBackgroundColor, Color headerBorderColor,
            Color symbolColor, Color symbolDescColor, Color timeFrameColor, Color labelColor,
            Color upColor, Color downColor, Color neutralColor,
            Color gridColor, List<Color> backgroundPalette, List<Color> mainPalette) {
        Map<String, List<Color>> palettes = new HashMap<>();
        palettes.put("regular", Arrays.asList(plotColor, plotBackgroundColor, markColor, axisBackgroundColor,
            headerBackgroundColor, headerBorderColor, symbolColor, symbolDescColor, timeFrameColor, labelColor,
            upColor, downColor, neutralColor, gridColor));
        palettes.put("background", backgroundPalette);
        palettes.put("simple", mainPalette);
        return (paletteName, index) -> {
            List<Color> palette = palettes.get(paletteName);
            if (palette == null || palette.isEmpty()) {
                throw new IllegalArgumentException("Unknown palette name: " + paletteName);
            }
            return palette.get(Math.floorMod(index, palette.size()));
        };
    }
}
