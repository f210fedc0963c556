/*
 * Component scheme that returns one shared, fully transparent color for both background and
 * foreground.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

/**
 * Fully transparent implementation of the {@link ComponentColorScheme}
 */
public class TransparentSeparatorColorScheme implements ComponentColorScheme {

	/**
	 * With alpha 0 the RGB values have no visible effect.
	 */
	private static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

	@Override
	public Color getBackgroundColor() {
		return TRANSPARENT_COLOR;
	}

	@Override
	public Color getForegroundColor() {
		return TRANSPARENT_COLOR;
	}
}
