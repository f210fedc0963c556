/*
 * Bright-theme blinker color: palette key B_211, looked up with the extra float argument 0.6f. The
 * palette field is protected and visible to subclasses.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BlinkerColorScheme;

import java.awt.Color;

/**
 * @see BlinkerColorScheme
 */
public class BrightBlinkerColorScheme implements BlinkerColorScheme {

	protected final ColorPalette colorPalette;

	public BrightBlinkerColorScheme(ColorPalette colorPalette) {
		this.colorPalette = colorPalette;
	}

	@Override
	public Color getBlinkerColor() {
		return colorPalette.getColor(ColorKey.B_211, 0.6f);
	}
}
