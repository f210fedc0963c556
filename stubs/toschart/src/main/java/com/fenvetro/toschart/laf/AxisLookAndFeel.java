// Stand-in for the chart engine (com.fenvetro.toschart): the colors of a chart axis.
package com.fenvetro.toschart.laf;

import java.awt.Color;

public interface AxisLookAndFeel {
    Color getAxisForeground();

    Color getScaleLinesColor();
}
