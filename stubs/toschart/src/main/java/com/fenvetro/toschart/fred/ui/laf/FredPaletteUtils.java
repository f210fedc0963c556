// Stand-in for the chart engine (com.fenvetro.toschart): the palette of the economic data charts.
package com.fenvetro.toschart.fred.ui.laf;

import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FredPaletteUtils {
    private FredPaletteUtils() {
    }

    /**
     * The "regular" palette holds the chart colors (background, plot, grid, cross, in this order),
     * "background" and "simple" hold the given lists. Indexes past the end wrap around.
     */
    public static PaletteLookAndFeel buildFredPaletteLaf(Color backgroundColor, Color plotColor, Color gridColor,
            Color crossColor, List<Color> backgroundPalette, List<Color> mainPalette) {
        Map<String, List<Color>> palettes = new HashMap<>();
        palettes.put("regular", Arrays.asList(backgroundColor, plotColor, gridColor, crossColor));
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
