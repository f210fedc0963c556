/*
 * Scope choices for a rating-change alert, each holding the localized display name that the
 * rating-for combo box shows.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum RatingChangeForType {
	ALL_SYMBOLS(LocalizerHook.getString_u("userbase.alert.dialog.rating.RatingChangeForType.AllSymbols", "All symbols")),
	SYMBOL_OR_WATCHLIST(LocalizerHook.getString_u("userbase.alert.dialog.rating.RatingChangeForType.Watchlist", "Symbol or watchlist"));

	private final String guiName;

	RatingChangeForType(String guiName) {
		this.guiName = guiName;
	}

	public String getGuiName() {
		return guiName;
	}
}
