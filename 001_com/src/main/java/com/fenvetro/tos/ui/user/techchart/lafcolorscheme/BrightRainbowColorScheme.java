/*
 * Turns a fixed list of twenty palette keys into the default rainbow colors, keeping the key order
 * and building a fresh list on every call.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import static java.util.stream.Collectors.toList;

public class BrightRainbowColorScheme
        implements RainbowColorScheme
{
    private final ColorPalette colorPalette;

    public BrightRainbowColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    /**
     * An instance field, not a static one. Its order sets the list order: element 0 comes from
     * B_210 and element 19 from B_214.
     */
    private final ColorKey[] DEFAULT_COLORS = { B_210, B_287, B_254, B_253, B_255, B_226, B_283, B_225, B_218, B_240,
            B_216, B_282, B_242, B_247, B_284, B_286, B_224, B_261, B_229, B_214 };

    @Override
    public List<Color> getDefaultRainbowColors() {
        // Each key is looked up in turn; Collectors.toList collects into a new list on each call.
        return Arrays.stream(DEFAULT_COLORS).map(colorPalette::getColor).collect(toList());
    }
}
