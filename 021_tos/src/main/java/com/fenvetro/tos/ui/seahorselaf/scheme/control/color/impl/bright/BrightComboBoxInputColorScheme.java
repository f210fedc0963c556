/*
 * Bright text input scheme that keeps only the right icon button scheme and passes null for the
 * two other constructor slots. It switches the text foreground to B_274, the key the bright button
 * scheme uses for its foreground.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;

import java.awt.Color;

/**
 * @see TextInputColorScheme
 */
public class BrightComboBoxInputColorScheme extends BrightTextInputColorScheme {

	public BrightComboBoxInputColorScheme(ColorPalette colorPalette, ButtonColorScheme rightIconButtonColorScheme) {
		super(colorPalette, null, null, rightIconButtonColorScheme);
	}

	@Override
	public Color getTextInputForeground() {
		return colorPalette.getColor(ColorKey.B_274);
	}
}
