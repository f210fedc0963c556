// Stand-in for the chart engine (com.fenvetro.toschart): the look of the button that adds a candle
// group to the pattern wizard.
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface PatternWizardItemAdderLaf {
    Color getBorderColor();

    Color getFillColor();

    Icon getPlusIcon();
}
