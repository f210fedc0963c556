/*
 * Maps a stop type to the short localized price name that OrderConditionFormatter places as %1$s
 * in its trail stop sentences; the names are resolved once at class load.
 */
package com.fenvetro.tos.ui.user.ieditor.text;

import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for the stop type text description.
 */
class StopTypeFormatter {

	private static final String BID_PRICE_NAME =
		LocalizerHook.getString_u("userbase.ieditor.text.StopTypeFormatter.BidPriceName", "bid");
	private static final String ASK_PRICE_NAME =
		LocalizerHook.getString_u("userbase.ieditor.text.StopTypeFormatter.AskPriceName", "ask");
	private static final String LAST_PRICE_NAME =
		LocalizerHook.getString_u("userbase.ieditor.text.StopTypeFormatter.LastPriceName", "last deal");
	private static final String MARK_PRICE_NAME =
		LocalizerHook.getString_u("userbase.ieditor.text.StopTypeFormatter.MarkPriceName", "mark");

	/**
	 * Only BID, ASK, LAST and MARK are mapped; this HashMap accepts a null key and simply finds
	 * nothing.
	 */
	private static final Map<StopType, String> STOP_TYPE_NAMES = new HashMap<>();
	static {
		STOP_TYPE_NAMES.put(StopType.BID, BID_PRICE_NAME);
		STOP_TYPE_NAMES.put(StopType.ASK, ASK_PRICE_NAME);
		STOP_TYPE_NAMES.put(StopType.LAST, LAST_PRICE_NAME);
		STOP_TYPE_NAMES.put(StopType.MARK, MARK_PRICE_NAME);
	}

	/**
	 * Returns "" for any other stop type or for null, so a trail sentence still formats, only with
	 * a blank price name.
	 */
	public static String formatPriceName(StopType stopType) {
		final String name = STOP_TYPE_NAMES.get(stopType);
		return name != null ? name : "";
	}
}
