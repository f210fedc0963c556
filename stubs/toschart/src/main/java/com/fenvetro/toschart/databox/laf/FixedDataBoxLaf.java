// Stand-in for the chart engine (com.fenvetro.toschart): the colors of the data box fixed at the
// top of a chart.
package com.fenvetro.toschart.databox.laf;

import java.awt.Color;

public interface FixedDataBoxLaf {
    Color getFixedDataBoxBackground();

    Color getFixedDataBoxOhlcColor();
}
