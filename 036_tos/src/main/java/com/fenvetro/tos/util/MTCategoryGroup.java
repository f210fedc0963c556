/*
 * Lists the fixed category groups, each carrying a display name that LocalizerHook looks up by
 * key, with an English default.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum MTCategoryGroup {

	/**
	 * Each name is resolved once, when the enum class initializes, and kept in a final field, so
	 * getGuiName keeps returning that same text afterwards.
	 */
	ASSET_CLASS(LocalizerHook.getString_u("commonmedia.util.MTCategoryGroup.AssetClass", "Asset Class")),
	EVENT_NEWS(LocalizerHook.getString_u("commonmedia.util.MTCategoryGroup.EventNews", "Event News")),
	INDUSTRY(LocalizerHook.getString_u("commonmedia.util.MTCategoryGroup.Industry", "Industry")),
	MARKET_SESSION(LocalizerHook.getString_u("commonmedia.util.MTCategoryGroup.MarketSession", "Market Session")),
	MARKET_SUMMARY(LocalizerHook.getString_u("commonmedia.util.MTCategoryGroup.MarketSummary", "Market Summary")),
	SECTOR_SUMMARY(LocalizerHook.getString_u("commonmedia.util.MTCategoryGroup.SectorSummary", "Sector Summary")),
	TRADING_IDEAS(LocalizerHook.getString_u("commonmedia.util.MTCategoryGroup.TradingIdeas", "Trading Ideas"));

	private final String visualName;

	MTCategoryGroup(String visualName) {
		this.visualName = visualName;
	}

	public String getGuiName() {
		return visualName;
	}
}
