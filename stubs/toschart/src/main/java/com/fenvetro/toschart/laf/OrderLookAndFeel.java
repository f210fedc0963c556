// Stand-in for the chart engine (com.fenvetro.toschart): the colors of orders on a chart.
package com.fenvetro.toschart.laf;

import java.awt.Color;

public interface OrderLookAndFeel {
    Color getDefaultProfitableColor();

    Color getDefaultUnprofitableColor();
}
