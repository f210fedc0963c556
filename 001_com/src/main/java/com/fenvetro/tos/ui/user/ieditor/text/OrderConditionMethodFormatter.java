/*
 * Maps each order condition method to a localized noun phrase, which OrderConditionFormatter uses
 * as the subject of its comparison sentences. Names are resolved once at class load into a map
 * that is only read afterwards.
 */
package com.fenvetro.tos.ui.user.ieditor.text;

import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for the order condition method text description.
 */
class OrderConditionMethodFormatter {

	/**
	 * Each name is fetched by its localization key with the English text as the default; because
	 * every name has its own key, translations can differ even where the defaults match.
	 */
	private static final String LAST = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.Last", "last deal price");
	private static final String BID = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.Bid", "market bid");
	private static final String ASK = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.Ask", "market ask");
	private static final String MARK = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.Mark", "mark price");
	private static final String VOL_INDEX = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.VolatilityIndex", "volatility index");
	private static final String FRONT_VOL = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.FrontVolatility", "front month volatility");
	private static final String BACK_VOL = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.BackVolatility", "back month volatility");
	private static final String VOL_DIFF = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.VolatilityDifference", "volatility difference");
	private static final String IMPL_VOL = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.ImpliedVolatility", "implied volatility");
	private static final String DELTA = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.Delta", "delta");
	private static final String THINKSCRIPT = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.Thinkscript", "thinkscript-based price");
	/**
	 * MARK_PERCENT has the same default text as MARK but its own key, so both methods read "mark
	 * price" unless a translation tells them apart.
	 */
	private static final String MARK_PERCENT = LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionMethodFormatter.MarkPercent", "mark price");

	/**
	 * Twelve methods are mapped. Because this is a HashMap, a null key is accepted and simply
	 * finds nothing.
	 */
	private static final Map<OrderConditionMethod, String> CONDITION_METHOD_NAMES = new HashMap<>();
	static {
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.LAST, LAST);
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.BID, BID);
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.ASK, ASK);
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.MARK, MARK);
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.VOL_INDEX, VOL_INDEX);
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.FRONT_VOL, FRONT_VOL);
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.BACK_VOL, BACK_VOL);
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.VOL_DIFF, VOL_DIFF);
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.IMPL_VOL, IMPL_VOL);
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.DELTA, DELTA);
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.THINKSCRIPT, THINKSCRIPT);
		CONDITION_METHOD_NAMES.put(OrderConditionMethod.MARK_PERCENT, MARK_PERCENT);
	}

	/**
	 * Returns "" rather than null for any method not in the map, null included, so callers can
	 * format the result without a check. For example, DELTA gives "delta" by default, while an
	 * unmapped method gives "".
	 */
	public static String formatName(OrderConditionMethod method) {
		final String name = CONDITION_METHOD_NAMES.get(method);
		return name != null ? name : "";
	}
}
