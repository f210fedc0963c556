/*
 * Component color scheme whose background and foreground come from suppliers invoked on every
 * getter call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;
import java.util.function.Supplier;

/**
 * Common implementation for the {@link ComponentColorScheme}
 */
public class ComponentColorSchemeImpl implements ComponentColorScheme {

	/**
	 * Nothing is cached, so a supplier that reads changing state yields the current color on each
	 * call rather than one captured at construction.
	 */
	private final Supplier<Color> background, foreground;

	public ComponentColorSchemeImpl(Supplier<Color> background, Supplier<Color> foreground) {
		this.background = background;
		this.foreground = foreground;
	}

	@Override
	public Color getBackgroundColor() {
		return background.get();
	}

	@Override
	public Color getForegroundColor() {
		return foreground.get();
	}
}
