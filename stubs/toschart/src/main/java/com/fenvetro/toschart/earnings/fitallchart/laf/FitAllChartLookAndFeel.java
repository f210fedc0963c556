// Stand-in for the chart engine (com.fenvetro.toschart): the look of the chart of bars around an
// earnings release.
package com.fenvetro.toschart.earnings.fitallchart.laf;

import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;

import java.awt.Color;

public interface FitAllChartLookAndFeel {
    BackgroundLookAndFeel getBackgroundLookAndFeel();

    YAxisLookAndFeel getYAxisLookAndFeel();

    FontLookAndFeel getFontLookAndFeel();

    /** The background of the quarter and release time label. */
    Color getTimeAndQuarterBgColor();

    /** The text of the quarter and release time label. */
    Color getTimeAndQuarterFgColor();
}
