/*
 * Gives the dark Monkey Bars colors. The POC color is D_118, the VA color is D_102 with 0.05F, and
 * a fixed ordered array of ten keys is resolved into a color list through the palette.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class DarkMonkeyBarsColorScheme implements MonkeyBarsColorScheme {

    private final ColorPalette palette;
    /**
     * Order matters: getMonkeyColors returns colors in this exact sequence, so index 0 is D_166
     * and index 9 is D_119.
     */
    private static final ColorKey[] DARK_MONKEY_COLOR_CODES = {ColorKey.D_166, ColorKey.D_117, ColorKey.D_138, ColorKey.D_111,
            ColorKey.D_154, ColorKey.D_157, ColorKey.D_110, ColorKey.D_116,
            ColorKey.D_147, ColorKey.D_119};

    public DarkMonkeyBarsColorScheme(ColorPalette palette) {
        this.palette = palette;
    }

    @Override
    public Color getPocColor() {
        return palette.getColor(ColorKey.D_118);
    }

    @Override
    public Color getVaColor() {
        return palette.getColor(ColorKey.D_102, 0.05F);
    }

    @Override
    public List<Color> getMonkeyColors() {
        // Builds a new list on every call, presized to the array length. Nothing is cached, so a
        // caller that modifies its list does not affect later calls.
        List<Color> colors = new ArrayList<>(DARK_MONKEY_COLOR_CODES.length);
        for (ColorKey colorKey : DARK_MONKEY_COLOR_CODES) {
            colors.add(palette.getColor(colorKey));
        }
        return colors;
    }
}
