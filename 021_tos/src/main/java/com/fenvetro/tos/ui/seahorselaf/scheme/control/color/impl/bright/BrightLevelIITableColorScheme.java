/*
 * Holds six fixed colors indexed by level and reports that count.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.LevelIITableColorScheme;

import java.awt.Color;

public class BrightLevelIITableColorScheme implements LevelIITableColorScheme {

    private static final int COLORS_NUMBER = 6;
    /**
     * Static, so all instances share one array, and each constructor call writes the same six
     * values into it.
     */
    private static final Color[] COLORS = new Color[COLORS_NUMBER];

    public BrightLevelIITableColorScheme() {
        // Built with the one-int Color constructor, so each color is opaque.
        COLORS[0] = new Color(0xEBF9FF);
        COLORS[1] = new Color(0xDCF5FF);
        COLORS[2] = new Color(0xCEF0FE);
        COLORS[3] = new Color(0xBDECFF);
        COLORS[4] = new Color(0xA1E4FF);
        COLORS[5] = new Color(0x85DCFF);
    }

    @Override
    public int getColorLevelsNumber() {
        return COLORS_NUMBER;
    }

    @Override
    public Color getColor(int level) {
        // Out-of-range levels give null rather than an exception: -1 or 6 return null, and 5
        // returns the last color.
        if (level < 0 || level >= COLORS_NUMBER)
            return null;
        return COLORS[level];
    }
}
