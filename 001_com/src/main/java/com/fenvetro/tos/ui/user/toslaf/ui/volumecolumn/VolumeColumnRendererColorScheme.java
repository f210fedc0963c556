package com.fenvetro.tos.ui.user.toslaf.ui.volumecolumn;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

/**
 * Adds per-hour bar colors to the base component color scheme.
 */
public interface VolumeColumnRendererColorScheme extends ComponentColorScheme {

    /**
     * Returns the color to paint section bar for specific hour of parts
     * @param hour hour of parts, started from 0
     * @return section bar color
     */
    Color getBarColor(int hour);
}
