/*
 * Resolves all colors once in the constructor and then returns the stored objects. Later getter
 * calls do no palette lookups and always hand back the same instances.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightSeasonalityColorScheme
        implements SeasonalityColorScheme
{
    private final Color[] backgroundColors;
    private final Color highlightingColor;

    public BrightSeasonalityColorScheme(ColorPalette colorPalette){
        // Twelve entries in a fixed pattern. It starts with B_210 at 0.3f and 0.25f, then three
        // entries each of B_217, B_226 and B_242, and ends with B_210 at 0.25f. In each group of
        // three the middle entry has the higher factor, for example B_226 goes 0.21f, 0.24f,
        // 0.21f. getBackgroundColors returns them in this index order.
        backgroundColors = new Color[] {
                colorPalette.getColor(B_210, 0.3f),
                colorPalette.getColor(B_210, 0.25f),
                colorPalette.getColor(B_217, 0.25f),
                colorPalette.getColor(B_217, 0.3f),
                colorPalette.getColor(B_217, 0.25f),
                colorPalette.getColor(B_226, 0.21f),
                colorPalette.getColor(B_226, 0.24f),
                colorPalette.getColor(B_226, 0.21f),
                colorPalette.getColor(B_242, 0.25f),
                colorPalette.getColor(B_242, 0.3f),
                colorPalette.getColor(B_242, 0.25f),
                colorPalette.getColor(B_210, 0.25f)
        };
        highlightingColor = colorPalette.getColor(B_259, 0.35f);
    }

    /**
     * Returns the array built in the constructor itself, the same instance on every call.
     */
    @Override
    public Color[] getBackgroundColors() {
        return backgroundColors;
    }

    @Override
    public Color getHighlightingColor() {
        return highlightingColor;
    }
}
