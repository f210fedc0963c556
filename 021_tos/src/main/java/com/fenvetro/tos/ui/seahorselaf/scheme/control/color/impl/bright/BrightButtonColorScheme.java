/*
 * Bright-theme button colors read from the palette by fixed keys: B_204, B_205 and B_207 for the
 * normal, hover and pressed backgrounds, B_274 for the foreground and B_275 for the disabled
 * foreground. The focus and border schemes pass through to the superclass unchanged.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

/**
 * Default implementation of {@link ButtonColorScheme}
 */
public class BrightButtonColorScheme extends AbstractButtonColorScheme {

	/**
	 * Copies the focus and border schemes from an existing button scheme, so only the colors
	 * differ. The argument must be non-null, because both getters are called on it.
	 */
	public BrightButtonColorScheme(ColorPalette colorPalette, ButtonColorScheme buttonColorScheme) {
		this(colorPalette, buttonColorScheme.getButtonFocusColorScheme(), buttonColorScheme.getButtonBorderColorScheme());
	}

	public BrightButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme,
			BorderColorScheme borderColorScheme) {
		super(colorPalette, focusColorScheme, borderColorScheme);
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

	@Override
	public Color getForegroundColor() {
		return colorPalette.getColor(ColorKey.B_274);
	}

	@Override
	public Color getButtonDisabledForegroundColor() {
		return colorPalette.getColor(ColorKey.B_275);
	}
}
