/*
 * Home screen widget keys, each carrying a string id identical to its constant name. fromId maps
 * an id back to its constant.
 */
package com.fenvetro.tos.newsfeed;

import java.util.Arrays;

/**
 * <p>Defines all widget types on homepage.</p>
 * <p>Have a look to {@link WidgetsConfiguration}</p>
 */
public enum WidgetKey {

	APP_VERSION("APP_VERSION"),
	QUOTE("QUOTE"),
	PORTFOLIO_STRUCTURE("PORTFOLIO_STRUCTURE"),
	PL_OPEN("PL_OPEN"),
	PORTFOLIO_PERFORMANCE("PORTFOLIO_PERFORMANCE"),
	ORDERS("ORDERS"),
	BP_CASH_AVAILABLE("BP_CASH_AVAILABLE"),
	ECONOMIC_DATA_METRIC("ECONOMIC_DATA_METRIC"),
	SCAN_RESULT_TOP5("SCAN_RESULT_TOP5"),
	WATCHLIST_HEAT_MAP("WATCHLIST_HEAT_MAP"),
	WORLD_EXCHANGES_CLOCK("WORLD_EXCHANGES_CLOCK"),
	MARKET_OPENS_CLOSES_IN("MARKET_OPENS_CLOSES_IN"),
	MOON_PHASES("MOON_PHASES"),
	MARKET_EVENTS("MARKET_EVENTS"),
	ALARMS("ALARMS"),

	TIME_LEFT_UNTIL("TIME_LEFT_UNTIL"),
	PERFORMANCE("PERFORMANCE"),
	COMMUNITY_COUNTERS("COMMUNITY_COUNTERS"),
	VIDEO("VIDEO");

	private final String id;

	WidgetKey(final String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Scans every constant linearly. fromId("QUOTE") returns QUOTE, while an unknown id or null
	 * returns null instead of throwing.
	 */
	public static WidgetKey fromId(final String id) {
		return Arrays.stream(values())
				.filter(it -> it.id.equals(id))
				.findAny()
				.orElse(null);
	}
}
