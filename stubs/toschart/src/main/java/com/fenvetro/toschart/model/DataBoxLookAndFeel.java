// Stand-in for the chart engine (com.fenvetro.toschart): the colors of the floating data box.
package com.fenvetro.toschart.model;

import java.awt.Color;

public interface DataBoxLookAndFeel {
    Color getFloatingDataBoxBackgroundColor();

    Color getFloatingDataBoxBorderColor();

    Color getFloatingDataBoxOhlcNameColor();

    Color getFloatingDataBoxOhlcValueColor();
}
