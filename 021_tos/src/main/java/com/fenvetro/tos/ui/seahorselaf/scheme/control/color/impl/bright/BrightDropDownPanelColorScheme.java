/*
 * Bright-theme drop-down panel colors for two header styles, collapsible and static, each with a
 * background and a border read from the palette by key. The toggle arrow button scheme goes to the
 * superclass together with the palette.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleArrowButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractDropDownPanelColorScheme;

import java.awt.Color;

/**
 * @see DropDownPanelColorScheme
 */
public class BrightDropDownPanelColorScheme extends AbstractDropDownPanelColorScheme {

	public BrightDropDownPanelColorScheme(ColorPalette colorPalette, ToggleArrowButtonColorScheme buttonColorScheme) {
		super(colorPalette, buttonColorScheme);
	}

	@Override
	public Color getHeaderBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_COLLAPSIBLE_HEADER_BACKGROUND);
	}

	@Override
	public Color getHeaderBorderColor() {
		return colorPalette.getColor(ColorKey.B_231);
	}

	/**
	 * Uses B_204, the bright button background key, whereas the collapsible header border uses
	 * B_231.
	 */
	@Override
	public Color getStaticHeaderBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_STATIC_HEADER_BACKGROUND);
	}

	@Override
	public Color getStaticHeaderBorderColor() {
		return colorPalette.getColor(ColorKey.B_204);
	}
}
