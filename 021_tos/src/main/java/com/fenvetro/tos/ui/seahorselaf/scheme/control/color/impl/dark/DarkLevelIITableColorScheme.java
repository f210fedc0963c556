/*
 * Serves six fixed colours indexed by level for a level II table, independent of any palette.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.LevelIITableColorScheme;

import java.awt.Color;

/**
 * Level II Table Color Scheme for dark color palettes
 */
public class DarkLevelIITableColorScheme implements LevelIITableColorScheme {

    private final static int COLORS_NUMBER = 6;
    /**
     * The array is static, so all instances share it, and each constructor call writes the same
     * six values into it again.
     */
    private final static Color[] COLORS = new Color[COLORS_NUMBER];

    public DarkLevelIITableColorScheme() {
        COLORS[0] = new Color(0x265883);
        COLORS[1] = new Color(0x1F4669);
        COLORS[2] = new Color(0x193854);
        COLORS[3] = new Color(0x132D43);
        COLORS[4] = new Color(0x102436);
        COLORS[5] = new Color(0x0D1C2B);
    }

    @Override
    public int getColorLevelsNumber() {
        return COLORS_NUMBER;
    }

    @Override
    public Color getColor(int level) {
        // Valid levels run from 0 to COLORS_NUMBER - 1, that is 0 to 5. Level 6 or -1 returns null
        // rather than throwing.
        if (level >= 0 && level < COLORS_NUMBER)
            return COLORS[level];
        return null;
    }
}
