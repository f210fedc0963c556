/*
 * Colors for the index watch views; IWTablePanel reads only the text, grid and header getters, and
 * none of the others.
 */
package com.fenvetro.tos.ui.user.watch;

import java.awt.Color;

public interface IndexWatchColorScheme {
    Color getIncreaseColor();

    Color getDecreaseColor();

    Color getTextColor();

    Color getGridColor();

    Color getHeaderBackgroundColor();

    Color getHeaderTextColor();

    Color getDiagramTextColor();

    Color getDiagramGridColor();

    Color getDiagramSelectionColor();

    Color getSymbolsSelectedBackgroundColor();

    Color getSymbolsSelectedTextColor();

    Color getTopSeparatorColor();

    Color getPageNumberTextColor();
}
