/*
 * Declares one getter that returns the default rainbow colors as a list.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;
import java.util.List;

public interface RainbowColorScheme {
    
    List<Color> getDefaultRainbowColors();
    
}
