package com.fenvetro.tos.data;

/**
 * Option account trading level.
 */
public enum OptionApprovalLevel {

	/**
	 * Option trading is not allowed.
	 */
	NONE,

	/**
	 * Writing covered calls (selling covered calls). No other option strategies are allowed.
	 */
	COVERED_CALLS,

	/**
	 * Covered calls and long option strategies are allowed.
	 */
	LONG,

	/**
	 * Long option strategies, covered calls, and defined-risk spreads are allowed.
	 */
	SPREADS,

	/**
	 * All option strategies (long, short, naked, spreads, and etc).
	 */
	FULL;

	/**
	 * Matching is exact and case-sensitive, and null or unknown names return def. For example,
	 * "spreads" gives def while "SPREADS" gives SPREADS.
	 */
	public static OptionApprovalLevel find(String name, OptionApprovalLevel def) {
		for (OptionApprovalLevel l : values())
			if (l.name().equals(name))
				return l;
		return def;
	}
}
