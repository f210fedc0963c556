/*
 * Trend colors for dark looks and feels, built by SeahorseQuoteTrendControlUI on the look and
 * feel's palette. Each getter reads its own fixed ColorKey from the palette on every call. Bear
 * colors paint red indicators, bull colors green ones, and the background becomes the control's
 * background.
 */
package com.fenvetro.tos.ui.user.columns.trend;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Quote trend colors in the dark theme
 */
public class DarkQuoteTrendColorScheme implements QuoteTrendColorScheme {

	protected final ColorPalette colorPalette;

	public DarkQuoteTrendColorScheme(ColorPalette colorPalette) {
		this.colorPalette = colorPalette;
	}

	@Override
	public Color getBackgroundColor() {
		return colorPalette.getColor(ColorKey.D_101);
	}

	@Override
	public Color getWeakBearColor() {
		return colorPalette.getColor(ColorKey.D_124);
	}


	@Override
	public Color getStrongBearColor() {
		return colorPalette.getColor(ColorKey.D_137);
	}

	@Override
	public Color getWeakBullColor() {
		return colorPalette.getColor(ColorKey.D_120);
	}

	@Override
	public Color getStrongBullColor() {
		return colorPalette.getColor(ColorKey.D_119);
	}
}
