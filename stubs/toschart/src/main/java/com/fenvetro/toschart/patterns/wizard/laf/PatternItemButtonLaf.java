// Stand-in for the chart engine (com.fenvetro.toschart): the colors of a candle button of the
// pattern wizard.
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface PatternItemButtonLaf {
    Color getCandleButtonBorderColor();

    Color getCandleButtonFillColor();

    Color getMixedCandlesTextColor();

    Color getMixedCandlesTextBackgroundColor();

    Color getTrendLabelTextColor();

    Color getTrendLabelBackgroundColor();

    Icon getMenuIcon();
}
