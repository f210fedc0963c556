// Stand-in for the chart engine (com.fenvetro.toschart): the look of the earnings compare chart.
package com.fenvetro.toschart.earnings.comparechart.laf;

import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;

public interface EccLookAndFeel {
    BackgroundLookAndFeel getBackgroundLookAndFeel();

    YAxisLookAndFeel getYAxisLookAndFeel();

    FontLookAndFeel getFontLookAndFeel();
}
