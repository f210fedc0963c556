/*
 * Lists the rule actions; toString gives the display text, so LIQUIDATE prints "close all
 * positions".
 */
package com.fenvetro.tos.data.autoliq;

public enum AutoLiquidationRuleAction {

	NOTIFY("notify"), LIQUIDATE("close all positions");

	private final String displayText;

	AutoLiquidationRuleAction(String displayText) {
		this.displayText = displayText;
	}

	@Override
	public String toString() {
		return displayText;
	}
}
