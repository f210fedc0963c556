/*
 * Bright-theme audio graph colors. Each is read from the palette by a fixed key on every call, and
 * nothing is cached in this class.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.AudioGraphColorScheme;

import java.awt.Color;

/**
 * @see AudioGraphColorScheme
 */
public class BrightAudioGraphColorScheme implements AudioGraphColorScheme {

	private final ColorPalette colorPalette;

	public BrightAudioGraphColorScheme(ColorPalette colorPalette) {
		this.colorPalette = colorPalette;
	}

	@Override
	public Color getActiveGraphColor() {
		return colorPalette.getColor(ColorKey.B_220);
	}

	/**
	 * Uses the same key, B_231, as the drop-down panel's collapsible header border.
	 */
	@Override
	public Color getDisabledGraphColor() {
		return colorPalette.getColor(ColorKey.B_231);
	}

	@Override
	public Color getUrgentMessageColor() {
		return colorPalette.getColor(ColorKey.B_221);
	}

	@Override
	public Color getMessageBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_201);
	}
}
