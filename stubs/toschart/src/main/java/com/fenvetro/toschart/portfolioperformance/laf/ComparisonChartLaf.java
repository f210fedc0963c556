// Stand-in for the chart engine (com.fenvetro.toschart): the look of the portfolio performance
// chart, which compares the account with a symbol.
package com.fenvetro.toschart.portfolioperformance.laf;

import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.FontLookAndFeel;

import java.awt.Color;

import javax.swing.Icon;

public interface ComparisonChartLaf {
    BackgroundLookAndFeel getBackgroundLookAndFeel();

    FontLookAndFeel getFontLookAndFeel();

    Color getTextColor();

    /** Marks money put into the account. */
    Icon getCashFundingIcon();

    /** Marks money taken out of the account. */
    Icon getCashWithdrawalIcon();
}
