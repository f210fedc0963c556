/*
 * Base for tooltip color schemes that keeps a palette and a shadow border scheme, both fixed at
 * construction. getShadowBorderColorScheme returns the border scheme as given, with no lookup or
 * wrapping.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToolTipColorScheme;

/**
 * @see ToolTipColorScheme
 */
public abstract class AbstractToolTipColorScheme implements ToolTipColorScheme {

	/**
	 * Shared with subclasses, which derive the tooltip colors from it.
	 */
	protected final ColorPalette colorPalette;

	protected final ShadowBorderColorScheme shadowBorderColorScheme;

	protected AbstractToolTipColorScheme(ColorPalette colorPalette, ShadowBorderColorScheme shadowBorderColorScheme) {
		this.colorPalette = colorPalette;
		this.shadowBorderColorScheme = shadowBorderColorScheme;
	}

	@Override
	public ShadowBorderColorScheme getShadowBorderColorScheme() {
		return shadowBorderColorScheme;
	}
	
}
