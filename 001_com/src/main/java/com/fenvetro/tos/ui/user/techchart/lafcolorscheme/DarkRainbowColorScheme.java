/*
 * Turns a fixed list of twenty palette keys into the default rainbow colors and resolves them
 * against the injected palette each time the list is requested.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DarkRainbowColorScheme implements RainbowColorScheme {

    private final ColorPalette colorPalette;

    public DarkRainbowColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    /**
     * Array order is list order: index 0 yields the D_133 color and index 19 the D_193 color.
     */
    private static final ColorKey[] DEFAULT_COLORS = {
        ColorKey.D_133, ColorKey.D_194, ColorKey.D_147, ColorKey.D_156,
        ColorKey.D_157, ColorKey.D_154, ColorKey.D_152, ColorKey.D_119,
        ColorKey.D_118, ColorKey.D_191, ColorKey.D_165, ColorKey.D_148,
        ColorKey.D_145, ColorKey.D_138, ColorKey.D_164, ColorKey.D_163,
        ColorKey.D_166, ColorKey.D_162, ColorKey.D_185, ColorKey.D_193
    };

    @Override
    public List<Color> getDefaultRainbowColors() {
        // Each call maps every key through getColor and collects the results into a new list, so
        // callers get a fresh list each time.
        return Arrays.stream(DEFAULT_COLORS)
            .map(colorPalette::getColor)
            .collect(Collectors.toList());
    }
}
