// Stand-in for the chart engine (com.fenvetro.toschart): the colors of the marking lines.
package com.fenvetro.toschart.markinglines.laf;

import java.awt.Color;

public interface MarkingLaf {
    Color getYearEndLineColor();

    Color getDayEndLineColor();

    Color getThirdFridayLineColor();
}
