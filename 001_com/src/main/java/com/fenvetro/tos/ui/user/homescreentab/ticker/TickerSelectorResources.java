/*
 * Holds the selected-ticker background image, loaded once by ImageUtil relative to this class; the
 * private constructor prevents instances.
 */
package com.fenvetro.tos.ui.user.homescreentab.ticker;

import com.fenvetro.tos.util.ImageUtil;

import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NonNls;

public class TickerSelectorResources {

	public static final BufferedImage HS_TICKER_SELECTED_BG = load("hs_ticker_selected_bg");

	private TickerSelectorResources() {
	}

	private static BufferedImage load(@NonNls String name) {
		return ImageUtil.loadImage(name, TickerSelectorResources.class);
	}
}
