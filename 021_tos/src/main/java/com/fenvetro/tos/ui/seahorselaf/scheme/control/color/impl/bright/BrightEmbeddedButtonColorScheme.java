/*
 * Bright button scheme built with null focus and border schemes; all of its colors are inherited
 * from the bright button scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

/**
 * @see EmbeddedButtonColorScheme
 */
public class BrightEmbeddedButtonColorScheme extends BrightButtonColorScheme {

	public BrightEmbeddedButtonColorScheme(ColorPalette colorPalette) {
		super(colorPalette, null, null);
	}
}
