/*
 * Base for toggle color schemes. It holds a palette that subclasses read their colors from, and a
 * focus scheme that getFocusColorScheme returns exactly as it was passed in.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleColorScheme;

/**
 * @see ToggleColorScheme
 */
public abstract class AbstractToggleColorScheme implements ToggleColorScheme {

	/**
	 * Set once in the constructor; subclasses query it for every toggle color they supply.
	 */
	protected final ColorPalette colorPalette;

	private final FocusColorScheme focusColorScheme;

	protected AbstractToggleColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
		this.colorPalette = colorPalette;
		this.focusColorScheme = focusColorScheme;
	}

	@Override
	public FocusColorScheme getFocusColorScheme() {
		return focusColorScheme;
	}
	
}
