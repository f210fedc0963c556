// Stand-in for the chart engine (com.fenvetro.toschart): the colors of one candle group of the
// pattern wizard.
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;

public interface PatternItemLaf {
    Color getUpBorderColor();

    Color getUpFillColor();

    Color getDownBorderColor();

    Color getDownFillColor();

    Color getDojiBorderColor();

    Color getDojiFillColor();

    Color getMixedCandlesBorderColor();

    Color getMixedCandlesFillColor();

    Color getMixedCandlesTextColor();

    Color getMixedCandlesTextBackgroundColor();

    Color getIndexColor();
}
