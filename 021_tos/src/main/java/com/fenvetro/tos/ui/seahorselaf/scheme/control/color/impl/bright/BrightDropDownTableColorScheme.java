/*
 * Bright table scheme that changes only the background, to palette key
 * B_SECOND_LEVEL_HEADER_BACKGROUND. The selection and focus schemes, and every other color, come
 * unchanged from the bright table scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

/**
 * @see TableColorScheme
 */
public class BrightDropDownTableColorScheme extends BrightTableColorScheme {

	public BrightDropDownTableColorScheme(ColorPalette colorPalette, ComponentColorScheme selectionColorScheme,
			FocusColorScheme focusColorScheme) {
		super(colorPalette, selectionColorScheme, focusColorScheme);
	}

	@Override
	public Color getBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_SECOND_LEVEL_HEADER_BACKGROUND);
	}
}
