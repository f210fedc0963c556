/*
 * Resolves the band colors and the highlight color once, in the constructor, and afterwards hands
 * out the stored values, so later palette changes are not picked up.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkSeasonalityColorScheme implements SeasonalityColorScheme {

    private final Color[] backgroundColors;
    private final Color highlightingColor;

    public DarkSeasonalityColorScheme(ColorPalette colorPalette) {
        // Twelve entries form cyclic groups of three: indices 11, 0 and 1 share D_111, then 2–4
        // use D_125, 5–7 D_152 and 8–10 D_153; each group's middle entry gets 0.24f and its sides
        // 0.21f.
        this.backgroundColors = new Color[] {
            colorPalette.getColor(ColorKey.D_111, 0.24f),
            colorPalette.getColor(ColorKey.D_111, 0.21f),
            colorPalette.getColor(ColorKey.D_125, 0.21f),
            colorPalette.getColor(ColorKey.D_125, 0.24f),
            colorPalette.getColor(ColorKey.D_125, 0.21f),
            colorPalette.getColor(ColorKey.D_152, 0.21f),
            colorPalette.getColor(ColorKey.D_152, 0.24f),
            colorPalette.getColor(ColorKey.D_152, 0.21f),
            colorPalette.getColor(ColorKey.D_153, 0.21f),
            colorPalette.getColor(ColorKey.D_153, 0.24f),
            colorPalette.getColor(ColorKey.D_153, 0.21f),
            colorPalette.getColor(ColorKey.D_111, 0.21f)
        };

        this.highlightingColor = colorPalette.getColor(ColorKey.D_165, 0.3f);
    }

    @Override
    public Color[] getBackgroundColors() {
        // Returns the stored array itself, so a caller's write changes it for later callers too.
        return backgroundColors;
    }

    @Override
    public Color getHighlightingColor() {
        return highlightingColor;
    }
}
