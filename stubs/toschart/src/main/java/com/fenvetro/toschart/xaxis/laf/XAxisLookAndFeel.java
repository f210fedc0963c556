// Stand-in for the chart engine (com.fenvetro.toschart): the time axis of a chart.
package com.fenvetro.toschart.xaxis.laf;

import com.fenvetro.toschart.laf.AxisLookAndFeel;

import javax.swing.Icon;

public interface XAxisLookAndFeel extends AxisLookAndFeel {
    Icon getRightExpansionIcon();
}
