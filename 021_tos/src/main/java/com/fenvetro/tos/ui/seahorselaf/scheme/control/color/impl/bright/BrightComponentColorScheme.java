/*
 * Default bright component colors: background from palette key B_201 and foreground from B_202,
 * looked up on each call. The palette field is protected and visible to subclasses.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

/**
 * Default  implementation for the {@link ComponentColorScheme}
 */
public class BrightComponentColorScheme implements ComponentColorScheme {

	protected final ColorPalette colorPalette;

	public BrightComponentColorScheme(ColorPalette colorPalette) {
		this.colorPalette = colorPalette;
	}


	@Override
	public Color getBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_201);
	}

	@Override
	public Color getForegroundColor() {
		return colorPalette.getColor(ColorKey.B_202);
	}

}
