/*
 * Declares what a Fred view needs: text, background, link and chart colors, a palette-key scheme,
 * and a doodle image returned alongside the colors.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;
import java.awt.image.BufferedImage;

public interface FredColorScheme {

    Color getTextColor();

    Color getHoverTextColor();

    Color getFredBackground();

    Color getHighlightColor();

    Color getSecondLevelInstrumentsBackground();

    Color getSecondLevelCategoriesBackground();

    Color getSelectedLinkBackground();

    Color getMainTitleTextColor();

    Color getQueryTextColor();

    /**
     * This is the only member that is not a color; FredColorSchemeWithDoodle loads it once from a
     * resource.
     */
    BufferedImage getDoodle();

    Color getFredPlotColor();

    Color getChartGridColor();

    Color getChartCrossColor();

    Color getChartBackgroundColor();

    PaletteColorScheme getPaletteColorScheme();

    Color getPageLinkColor();

    Color getDisclaimerColor();

    Color getRecessionHighlightingColor();
}
