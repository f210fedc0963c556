// Stand-in for the chart engine (com.fenvetro.toschart): the colors of a comparison between two
// candle points of the pattern wizard.
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;

public interface ComparisonLaf {
    Color getComparisonLineColor();

    Color getLabelBackgroundColor();

    Color getLabelBorderColor();

    Color getLabelTextColor();
}
