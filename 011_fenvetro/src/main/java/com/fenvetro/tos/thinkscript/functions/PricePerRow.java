/*
 * Two price-per-row modes exposed as script constants whose ids are fixed double values; the
 * constant name comes from the enum name, as in "PricePerRow.TICKSIZE".
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;
import com.fenvetro.tos.math.TosMath;

import java.util.List;

public enum PricePerRow implements ThinkScriptEnum<Double> {
	AUTOMATIC (-1.3666999E07),
	TICKSIZE (-9.9966613E07);

	public static final String FAMILY = "PricePerRow";

	public static final String PREFIX = FAMILY + ".";

	private final double id;

	PricePerRow(double id) {
		this.id = id;
	}

	/**
	 * Compares through TosMath.equals rather than ==, and returns null when neither id matches.
	 */
	public static PricePerRow findById(double id) {
		for (PricePerRow val : PricePerRow.values()) {
			if (TosMath.equals(val.id, id)) {
				return val;
			}
		}
		return null;
	}

	@Override
	public Double getId() {
		return id;
	}

	@Override
	public String getConstantName() {
		return PREFIX + name();
	}

	@Override
	public List<String> getConstantNames() {
		return ThinkScriptEnumHelper.getConstantNames(this);
	}
}
