// Stand-in for the chart engine (com.fenvetro.toschart): the icons and colors of the My Tools bar.
package com.fenvetro.toschart.core.mytools.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface MyToolsLookAndFeel {
    Icon getMyToolsAllModeIcon();

    Icon getMyToolsGridModeIcon();

    Icon getMyToolsSingleModeIcon();

    Icon getCustomizeModeIcon();

    Color getMyToolsRegularBackground();

    Color getMyToolsEditBackground();

    Color getDropLineColor();

    Color getBorderColor();
}
