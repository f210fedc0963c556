// Stand-in for the chart engine (com.fenvetro.toschart): the look of the economic data chart and
// its catalogue.
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

public interface FredLookAndFeel extends FredPanelLafOwner {
    ComponentFactory getComponentFactory();

    FontLookAndFeel getFontLookAndFeel();

    BackgroundLookAndFeel getBackgroundLookAndFeel();

    /**
     * Its "regular" palette holds the background, plot, grid and cross colors, in this order.
     */
    PaletteLookAndFeel getPaletteLookAndFeel();
}
