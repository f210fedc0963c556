/*
 * Lists the scopes a news alert can cover, all symbols or a chosen symbol or watchlist, each with
 * a localized display name.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum NewsForType {

	ALL_SYMBOLS(LocalizerHook.getString_u("userbase.alert.dialog.news.NewsForType.AllSymbols", "All symbols")),
	SYMBOL_OR_WATCHLIST(LocalizerHook.getString_u("userbase.alert.dialog.news.NewsForType.Watchlist", "Symbol or watchlist"));

	private final String guiName;

	NewsForType(String guiName) {
		this.guiName= guiName;
	}

	public String getGuiName() {
		return guiName;
	}

}
