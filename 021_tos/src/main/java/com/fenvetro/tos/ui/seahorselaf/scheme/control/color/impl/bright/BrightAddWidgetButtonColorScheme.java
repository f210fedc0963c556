/*
 * Bright-theme button colors, each looked up in the palette by a fixed key on every call.
 * Background, hover and pressed use keys B_204, B_205 and B_207. The foreground uses B_203, and
 * the disabled foreground uses B_206.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

/**
 * @see FlatButtonColorScheme
 */
public class BrightAddWidgetButtonColorScheme extends AbstractButtonColorScheme {

	public BrightAddWidgetButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
		super(colorPalette, focusColorScheme);
	}

	@Override
	public Color getBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_204);
	}

	public Color getButtonBackgroundHoverColor() {
		return colorPalette.getColor(ColorKey.B_205);
	}

	public Color getButtonBackgroundPressedColor() {
		return colorPalette.getColor(ColorKey.B_207);
	}

	/**
	 * Differs here from the plain bright button scheme, which uses B_274 for its foreground.
	 */
	@Override
	public Color getForegroundColor() {
		return colorPalette.getColor(ColorKey.B_203);
	}

	@Override
	public Color getButtonDisabledForegroundColor() {
		return colorPalette.getColor(ColorKey.B_206);
	}
}
