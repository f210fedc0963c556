// Stand-in for the chart engine (com.fenvetro.toschart): the colors of a candle point (open, high,
// low, close) of the pattern wizard.
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;

public interface CandlePointLaf {
    Color getCandlePointBorderColor();

    Color getCandlePointFillColor();

    Color getCandlePointTextColor();
}
