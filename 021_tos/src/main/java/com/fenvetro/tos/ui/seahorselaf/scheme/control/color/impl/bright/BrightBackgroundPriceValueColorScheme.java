/*
 * Bright-theme colors for up, down, neutral and stale price states, the update variants of up,
 * down and neutral, and a foreground. Each getter looks its color up by a fixed key in the palette
 * passed as its argument. That parameter shadows any inherited palette field, so these methods
 * never read the palette given to the constructor.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractBackgroundPriceValueColorScheme;

import java.awt.Color;

/**
 * @see BackgroundPriceValueColorScheme
 * @see AbstractBackgroundPriceValueColorScheme
 */
public class BrightBackgroundPriceValueColorScheme extends AbstractBackgroundPriceValueColorScheme {

	public BrightBackgroundPriceValueColorScheme(ColorPalette colorPalette) {
		super(colorPalette);
	}

	@Override
	public Color getUpColor(ColorPalette colorPalette) {
		return colorPalette.getColor(ColorKey.B_PRICE_UP_SECONDARY);
	}

	@Override
	public Color getDownColor(ColorPalette colorPalette) {
		return colorPalette.getColor(ColorKey.B_PRICE_DOWN_SECONDARY);
	}

	@Override
	public Color getNeutralColor(ColorPalette colorPalette) {
		return colorPalette.getColor(ColorKey.B_232);
	}

	@Override
	public Color getStaleColor(ColorPalette colorPalette) {
		return colorPalette.getColor(ColorKey.B_248);
	}

	@Override
	public Color getUpdateUpColor(ColorPalette colorPalette) {
		return colorPalette.getColor(ColorKey.B_249);
	}

	@Override
	public Color getUpdateDownColor(ColorPalette colorPalette) {
		return colorPalette.getColor(ColorKey.B_224);
	}

	@Override
	public Color getUpdateNeutralColor(ColorPalette colorPalette) {
		return colorPalette.getColor(ColorKey.B_244);
	}

	/**
	 * Protected, unlike the state getters. B_202 is the same key the bright component scheme uses
	 * for its foreground.
	 */
	@Override
	protected Color getForegroundColor(ColorPalette colorPalette) {
		return colorPalette.getColor(ColorKey.B_202);
	}
}
