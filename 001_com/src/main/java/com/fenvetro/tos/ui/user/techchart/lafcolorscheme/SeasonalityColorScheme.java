/*
 * Declares an array of background colors and a single highlighting color.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface SeasonalityColorScheme {

    Color[] getBackgroundColors();
    Color getHighlightingColor();

}
