/*
 * Option classes call and put as script constants, each using its upper-case text as id and in the
 * names "OptionClass.CALL" and "OptionClass.PUT".
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;

import java.util.List;

public enum OptionClass implements ThinkScriptEnum<String> {
	CALL("CALL"),
	PUT("PUT");

	public static final String FAMILY = "OptionClass";

	private static final String PREFIX = FAMILY + ".";

	private final String optionClass;

	OptionClass(String optionClass) {
		this.optionClass = optionClass;
	}

	@Override
	public String getId() {
		return optionClass;
	}

	@Override
	public String getConstantName() {
		return PREFIX + optionClass;
	}

	@Override
	public List<String> getConstantNames() {
		return ThinkScriptEnumHelper.getConstantNames(this);
	}

	/**
	 * Compares ignoring case, so "put" gives PUT; any other text, or null, gives null.
	 */
	public static OptionClass getValue(String optionClass) {
		if (CALL.getId().equalsIgnoreCase(optionClass))
			return CALL;
		if (PUT.getId().equalsIgnoreCase(optionClass))
			return PUT;

		return null;
	}
}
