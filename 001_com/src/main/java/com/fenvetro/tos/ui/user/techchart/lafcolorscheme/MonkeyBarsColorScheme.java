package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;
import java.util.List;

/**
 * Scheme for MonkeyBars study.
 */
public interface MonkeyBarsColorScheme {

    /**
     * Gets the POC color.
     */
    Color getPocColor();

    /**
     * Gets the VA color.
     */
    Color getVaColor();

    /**
     * Gets the list of monkey colors.
     */
    List<Color> getMonkeyColors();

}
