/*
 * Supplies the colors for buy, sell and mixed groupings.
 */
package com.fenvetro.tos.ui.user.techchart;

import java.awt.Color;

public interface GroupingColorScheme {
    Color getBuyGroupingColor();

    Color getSellGroupingColor();

    Color getMixedGroupingColor();
}
