/*
 * Declares the earnings fit-all chart colors: odd and even backgrounds, separate odd and even
 * backgrounds for upcoming entries, highlight, scale lines, plain and highlighted label
 * foregrounds, and a common background.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface EarningsFitAllChartColorScheme {

    Color getBackgroundOdd();

    Color getBackgroundEven();

    Color getUpcomingBackgroundOdd();

    Color getUpcomingBackgroundEven();

    Color getHighlightColor();

    Color getScaleLinesColor();

    Color getLabelForeground();

    Color getHighlightedLabelForeground();

    Color getCommonBackground();
}
