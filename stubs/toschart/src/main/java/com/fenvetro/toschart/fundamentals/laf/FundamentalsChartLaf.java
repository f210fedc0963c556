// Stand-in for the chart engine (com.fenvetro.toschart): the colors of the small price chart of
// the fundamentals view.
package com.fenvetro.toschart.fundamentals.laf;

import java.awt.Color;

public interface FundamentalsChartLaf {
    Color getPlotColor();

    Color getLastPriceLabelColor();

    Color getInitialPriceLabelColor();

    /** The line at the first price shown. */
    Color getInitialPriceLevelColor();
}
