/*
 * Bright-theme calendar colors, each looked up in the palette by a fixed key on every call.
 * Several roles share keys: B_236 serves both the behind-grid and cell backgrounds, and B_201
 * serves both expiration cells and the grid border. B_202 is used plain for the cell foreground
 * and the enabled today button.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.CalendarColorScheme;

import java.awt.Color;

/**
 * @see CalendarColorScheme
 */
public class BrightCalendarColorScheme implements CalendarColorScheme {

	protected final ColorPalette colorPalette;

	public BrightCalendarColorScheme(ColorPalette colorPalette) {
		this.colorPalette = colorPalette;
	}

	@Override
	public Color getHeaderBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_235);
	}

	@Override
	public Color getBehindGridBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_236);
	}

	@Override
	public Color getCellBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_236);
	}

	/**
	 * Key B_202 with float argument 0.1f. This is distinct from the 0.2f used by both borders
	 * below and from the plain B_202 of the cell foreground.
	 */
	@Override
	public Color getCellRangeBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_202, 0.1f);
	}

	@Override
	public Color getCellExpirationBackgroundColor() {
		return colorPalette.getColor(ColorKey.B_201);
	}

	@Override
	public Color getCellForegroundColor() {
		return colorPalette.getColor(ColorKey.B_202);
	}

	@Override
	public Color getCellTailForegroundColor() {
		return colorPalette.getColor(ColorKey.B_206);
	}

	@Override
	public Color getCellNotPermittedForegroundColor() {
		return colorPalette.getColor(ColorKey.B_207);
	}

	@Override
	public Color getCellNonTradingForegroundColor() {
		return colorPalette.getColor(ColorKey.B_239);
	}

	@Override
	public Color getTodayButtonEnabledColor() {
		return colorPalette.getColor(ColorKey.B_202);
	}

	@Override
	public Color getTodayButtonDisabledColor() {
		return colorPalette.getColor(ColorKey.B_203);
	}

	/**
	 * Returns the same lookup as getBorderColor, but the two are independent, so editing one
	 * leaves the other unchanged.
	 */
	@Override
	public Color getTodayBorderColor() {
		return colorPalette.getColor(ColorKey.B_202, 0.2f);
	}

	@Override
	public Color getBorderColor() {
		return colorPalette.getColor(ColorKey.B_202, 0.2f);
	}

	@Override
	public Color getGridBorderColor() {
		return colorPalette.getColor(ColorKey.B_201);
	}

	/**
	 * Shares B_206 with the tail cell foreground.
	 */
	@Override
	public Color getHeaderWeekDayColor() {
		return colorPalette.getColor(ColorKey.B_206);
	}
}
