// Stand-in for the chart engine (com.fenvetro.toschart): the look of the economic data catalogue.
package com.fenvetro.toschart.fred.ui.laf;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public interface FredPanelLaf {
    Color getHighlightTextColor();

    Color getTextColor();

    /** The text typed in the search field. */
    Color getQueryTextColor();

    Color getHoverTextColor();

    Color getMainBackgroundColor();

    Color getSecondLevelCategoriesBackground();

    Color getSecondLevelInstrumentsBackground();

    Color getSelectedLinkBackground();

    Color getMainTitleTextColor();

    Color getPageLinkColor();

    Color getDisclaimerColor();

    /** The shading of recessions behind a series. */
    Color getRecessionHighlightingColor();

    Icon getSearchIcon();

    /** The picture at the head of the catalogue. */
    BufferedImage getDoodle();

    Icon getGoBackIcon();

    Icon getGoHomeIcon();

    Icon getSettingsIcon();

    Icon getShareIcon();
}
