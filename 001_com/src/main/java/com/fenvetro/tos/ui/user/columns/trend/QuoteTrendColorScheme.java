package com.fenvetro.tos.ui.user.columns.trend;

import java.awt.Color;

/**
 * Colors used to paint quote trends
 */
public interface QuoteTrendColorScheme {
	Color getBackgroundColor();

	/**
	 * Weak colors paint plain RED and GREEN bars and both halves of two-color bars. Strong colors
	 * are used only for the BRIGHT ones.
	 */
	Color getWeakBearColor();

	Color getStrongBearColor();

	Color getWeakBullColor();

	Color getStrongBullColor();

}
