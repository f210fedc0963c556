// Stand-in for the chart engine (com.fenvetro.toschart): the price axis of a chart.
package com.fenvetro.toschart.laf;

import javax.swing.Icon;

public interface YAxisLookAndFeel extends AxisLookAndFeel {
    Icon getAutoScaleIcon();

    Icon getManualScaleIcon();
}
