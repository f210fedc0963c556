/*
 * Looks up the table grid color from the look and feel's color scheme, handing it the look and
 * feel's table size scheme as the argument.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.util;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

import java.awt.Color;

/**
 * Table color scheme utility functions.
 */
public class TableColorSchemeUtil {

    private TableColorSchemeUtil() {}

    public static Color getDefaultGridColor(SeahorseLookAndFeel laf) {
        return laf.getColorScheme().getTableColorScheme().getDefaultGridColor(
            laf.getControlsSizeScheme().getTableSizeScheme()
        );
    }
}
