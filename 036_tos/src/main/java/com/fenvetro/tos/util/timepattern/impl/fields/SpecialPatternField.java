/*
 * Defines the special pattern tokens, each rendering as its fixed single-character string through
 * toPatternString.
 */
package com.fenvetro.tos.util.timepattern.impl.fields;

public enum SpecialPatternField implements TimePatternField {
	WILDCARD("*"),
	TRADING_DAYS("t"),
	HOLIDAYS("h");

	private final String patternString;

	private SpecialPatternField(String patternString) {
		this.patternString = patternString;
	}

	@Override
	public String toPatternString() {
		return patternString;
	}
}
