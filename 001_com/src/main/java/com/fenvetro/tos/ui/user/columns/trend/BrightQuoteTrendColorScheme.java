/*
 * Trend colors for bright looks and feels, built by SeahorseQuoteTrendControlUI on the look and
 * feel's palette. Each getter reads its own fixed ColorKey from the palette on every call instead
 * of caching a Color. Bear colors paint red indicators, bull colors green ones, and the background
 * is set on the control when its UI is installed.
 */
package com.fenvetro.tos.ui.user.columns.trend;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Quote trend colors in the bright theme
 */
public class BrightQuoteTrendColorScheme implements QuoteTrendColorScheme {

	protected final ColorPalette colorPalette;

	public BrightQuoteTrendColorScheme(ColorPalette colorPalette) {
		this.colorPalette = colorPalette;
	}

	@Override
	public Color getBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_201);
	}

	@Override
	public Color getWeakBearColor() {
		return colorPalette.getColor(ColorKey.B_237);
	}


	@Override
	public Color getStrongBearColor() {
		return colorPalette.getColor(ColorKey.B_229);
	}

	@Override
	public Color getWeakBullColor() {
		return colorPalette.getColor(ColorKey.B_220);
	}

	@Override
	public Color getStrongBullColor() {
		return colorPalette.getColor(ColorKey.B_256);
	}
}
