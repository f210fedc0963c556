/*
 * Maps the button color roles onto a scroll bar color scheme. Background and its hover and pressed
 * variants come from the scroll bar's button colors, and each foreground variant comes from the
 * matching icon color. Every getter reads the scroll bar scheme at call time and caches nothing.
 * The palette is only handed to the superclass.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ScrollBarColorScheme;

import java.awt.Color;

/**
 * @see ButtonColorScheme
 */
public class ScrollBarButtonColorScheme extends AbstractButtonColorScheme {

	private final ScrollBarColorScheme scrollBarColorScheme;

	public ScrollBarButtonColorScheme(ColorPalette colorPalette, ScrollBarColorScheme scrollBarColorScheme) {
		super(colorPalette);
		this.scrollBarColorScheme = scrollBarColorScheme;
	}

	@Override
	public Color getBackgroundColor() {
		return scrollBarColorScheme.getButtonColor();
	}

	public Color getButtonBackgroundHoverColor() {
		return scrollBarColorScheme.getButtonRolloverColor();
	}

	public Color getButtonBackgroundPressedColor() {
		return scrollBarColorScheme.getButtonPressedColor();
	}

	@Override
	public Color getForegroundColor() {
		return scrollBarColorScheme.getIconColor();
	}

	@Override
	public Color getButtonForegroundHoverColor() {
		return scrollBarColorScheme.getIconRolloverColor();
	}

	@Override
	public Color getButtonForegroundPressedColor() {
		return scrollBarColorScheme.getIconPressedColor();
	}

	/**
	 * The disabled state maps to the icon disabled color; this class overrides no disabled
	 * background.
	 */
	@Override
	public Color getButtonDisabledForegroundColor() {
		return scrollBarColorScheme.getIconDisabledColor();
	}
}
