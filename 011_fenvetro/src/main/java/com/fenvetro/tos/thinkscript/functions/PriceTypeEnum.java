/*
 * Price types ask, bid, mark and last as script constants, with the upper-case text as id.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;

import java.util.List;

public enum PriceTypeEnum implements ThinkScriptEnum<String> {
	ASK("ASK"),

	BID("BID"),

	MARK("MARK"),

	LAST("LAST");

	public static final String FAMILY = "PriceType";

	private final String name;

	PriceTypeEnum(String name) {
		this.name = name;
	}

	@Override
	public String getId() {
		return name;
	}

	@Override
	public String getConstantName() {
		// Built from the enum name() rather than the id field; the two are equal here, giving
		// "PriceType.ASK".
		return FAMILY + "." + name();
	}

	@Override
	public List<String> getConstantNames() {
		return ThinkScriptEnumHelper.getConstantNames(this);
	}
}
