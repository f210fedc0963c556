/*
 * Bright flat button scheme built with null as its second constructor argument. It overrides only
 * the background (B_202 with 0.15f) and the hover background (B_202 with 0.1f); every other color
 * comes from the flat scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * @see FlatButtonColorScheme
 */
public class BrightCellComboBoxButtonColorScheme extends BrightFlatButtonColorScheme {

	public BrightCellComboBoxButtonColorScheme(ColorPalette colorPalette) {
		super(colorPalette, null);
	}

	@Override
	public Color getBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_202, 0.15f);
	}

	@Override
	public Color getButtonBackgroundHoverColor() {
		return colorPalette.getColor(ColorKey.B_202, 0.1f);
	}
}
