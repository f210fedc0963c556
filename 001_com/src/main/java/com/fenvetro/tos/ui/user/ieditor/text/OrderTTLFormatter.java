/*
 * Maps an order's time-to-live value to a localized sentence saying how long the order stays
 * valid. The lookups are resolved once at class load into an EnumMap that is only read afterwards.
 */
package com.fenvetro.tos.ui.user.ieditor.text;

import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.EnumMap;
import java.util.Map;

/**
 * This class is responsible for the order TTL text description.
 */
class OrderTTLFormatter {

	/**
	 * Each constant pairs a localization key with its English default. The session hours in these
	 * texts are display text only; no code here checks them.
	 */
	private static final String DAY_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderTTLFormatter.DayDescription", "The order is valid " +
			"only for the current trading day.");
	private static final String GTC_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderTTLFormatter.GTCDescription", "The order is valid " +
			"until it is either filled or cancelled.");
	private static final String EXT_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderTTLFormatter.ExtDescription", "The order is valid " +
			"only for the current extended trading day.");
	private static final String GTC_EXT_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderTTLFormatter.GTCExtDescription", "The order is " +
			"valid until it is either filled or cancelled and remains at the market throughout the EXT AM, " +
			"DAY and EXT PM sessions.");
	/**
	 * The overnight variants have keys of their own, separate from EXT and GTC_EXT, so each can be
	 * translated on its own.
	 */
	private static final String EXTO_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderTTLFormatter.ExtOvernightDescription", "The order " +
			"is valid only for all sessions of the current trade day until 19:00 CT.");
	private static final String GTC_EXTO_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderTTLFormatter.GTCExtOvernightDescription", "The order " +
			"is valid for all sessions until it is filled, cancelled or expired.");
	private static final String ETH_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderTTLFormatter.ETHDescription", "The order is valid " +
			"ONLY for the next (or current) extended trading session between 2:00 AM and 8:00 AM Central Time.");
	private static final String AM_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderTTLFormatter.AMDescription", "The order is valid " +
			"only for the 'extended AM' hours before the trading day.");
	private static final String PM_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderTTLFormatter.PMDescription", "The order is valid " +
			"only for the 'extended PM' hours after the trading day.");

	/**
	 * Nine TTL values are mapped; EnumMap returns null for a null key or for any value with no
	 * entry.
	 */
	private static final Map<OrderTTL, String> TTL_DESCRIPTIONS = new EnumMap<>(OrderTTL.class);
	static {
		TTL_DESCRIPTIONS.put(OrderTTL.DAY, DAY_DESC);
		TTL_DESCRIPTIONS.put(OrderTTL.GTC, GTC_DESC);
		TTL_DESCRIPTIONS.put(OrderTTL.EXT, EXT_DESC);
		TTL_DESCRIPTIONS.put(OrderTTL.GTC_EXT, GTC_EXT_DESC);
		TTL_DESCRIPTIONS.put(OrderTTL.EXTO, EXTO_DESC);
		TTL_DESCRIPTIONS.put(OrderTTL.GTC_EXTO, GTC_EXTO_DESC);
		TTL_DESCRIPTIONS.put(OrderTTL.ETH, ETH_DESC);
		TTL_DESCRIPTIONS.put(OrderTTL.AM, AM_DESC);
		TTL_DESCRIPTIONS.put(OrderTTL.PM, PM_DESC);
	}

	/**
	 * Returns "" rather than null for any TTL without an entry and for null, so callers can test
	 * the result for emptiness. For example, GTC gives the "filled or cancelled" sentence by
	 * default.
	 */
	public static String formatDescription(OrderTTL orderTTL) {
		final String desc = TTL_DESCRIPTIONS.get(orderTTL);
		return desc != null ? desc : "";
	}
}
