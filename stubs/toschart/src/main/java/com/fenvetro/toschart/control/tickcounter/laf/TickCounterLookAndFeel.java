// Stand-in for the chart engine (com.fenvetro.toschart): the colors of the tick counter.
package com.fenvetro.toschart.control.tickcounter.laf;

import java.awt.Color;

public interface TickCounterLookAndFeel {
    Color getTickCounterRegularBackground();

    Color getTickCounterHoverBackground();

    Color getTickCounterRegularBorderColor();

    Color getTickCounterHoverBorderColor();

    Color getTickCounterRegularDigitColor();

    Color getTickCounterHoverDigitColor();

    Color getTickCounterRegularTextColor();

    Color getTickCounterHoverTextColor();
}
