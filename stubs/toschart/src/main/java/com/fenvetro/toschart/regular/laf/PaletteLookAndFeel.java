// Stand-in for the chart engine (com.fenvetro.toschart): the named color palettes studies pick
// their colors from.
package com.fenvetro.toschart.regular.laf;

import java.awt.Color;

@FunctionalInterface
public interface PaletteLookAndFeel {
    /**
     * @param paletteName such as "regular", "simple" or "background"
     * @param index       the place of the color in the palette
     */
    Color getColor(String paletteName, int index);
}
