package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of the price levels of a Level II table.
 */
public interface LevelIITableColorScheme {

    /**
     * Returns how many level colors there are.
     */
    int getColorLevelsNumber();

    /**
     * Returns the color of the given level, from 0 to getColorLevelsNumber() - 1.
     */
    Color getColor(int level);
}
