/*
 * Names the four dictionary kinds SYMBOL, ROUTING, ACCOUNT and REP_CODE.
 */
package com.fenvetro.tos.enums;

public enum DictionaryType {
	SYMBOL,
	ROUTING,
	ACCOUNT,
	REP_CODE;
}
