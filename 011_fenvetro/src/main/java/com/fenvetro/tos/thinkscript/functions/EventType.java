/*
 * Exposes fundamental event kinds to scripts as constants named like Events.EARNINGS, each
 * identified by the ordinal of its FundamentalType.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;
import com.fenvetro.tos.thinkscript.FundamentalType;

import java.util.List;

public enum EventType implements ThinkScriptEnum<Integer> {
	DIVIDEND(FundamentalType.DIVIDEND),
	CONFERENCE_CALL(FundamentalType.CONFERENCE_CALL),
	EARNINGS(FundamentalType.EARNINGS),
	SPLIT(FundamentalType.SPLIT),
	;
	private final FundamentalType type;
	public static final String FAMILY="Events";

	EventType(FundamentalType type) {
		this.type = type;
	}

	/**
	 * Tied to FundamentalType's declaration order, so reordering that enum changes the ids scripts
	 * see.
	 */
	@Override
	public Integer getId() {
		return type.ordinal();
	}

	@Override
	public String getConstantName() {
		return FAMILY + "." + name();
	}

	@Override
	public List<String> getConstantNames() {
		return ThinkScriptEnumHelper.getConstantNames(this);
	}
}
