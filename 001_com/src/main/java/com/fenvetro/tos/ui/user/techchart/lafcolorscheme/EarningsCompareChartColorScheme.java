/*
 * Declares the earnings compare chart colors: even and odd backgrounds, highlight, scale lines and
 * a common background.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface EarningsCompareChartColorScheme {
    Color getBackgroundEven();

    Color getBackgroundOdd();

    Color getHighlightColor();

    Color getScaleLinesColor();

    Color getCommonBackground();
}
