package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example of single constant with alternative group names: EXPONENTIAL([AverageType]): average type for avg
   functions
 */
public enum AverageType implements ThinkScriptEnum<Integer> {
	/**
	 *Simple average. Sum of elements, divided to the number of elements.
	 */
	SIMPLE(0, "SIMPLE", "SMA"),
	/**
	 *Averaging that gives less weight to older data.
	 */
	EXPONENTIAL(1, "EXPONENTIAL", "EMA", "RSI EMA"),
	/**
	 *Weighted Moving Average. Calculates the average of the elements, giving each element a certain weight.
	 */
	WEIGHTED(2, "WEIGHTED", "WMA"),

	WILDERS(3, "WILDERS", "RSI Wilder"),
	
	HULL(4, "HULL");

	public static final String FAMILY = "AverageType";

	private static final String PREFIX = FAMILY + ".";

	private final Integer id;
	private final List<String> constantNames;


	/**
	 * Java chooses this fixed-arity constructor over varargs when exactly one name is given, as
	 * for HULL. The result is a singleton list.
	 */
	AverageType(int id, String averageType) {
		this.id = id;
		this.constantNames = Collections.singletonList(PREFIX + averageType);
	}

	/**
	 * Each name is stored with the "AverageType." prefix. The first name is the one that
	 * getConstantName returns.
	 */
	AverageType(int id, String ... names) {
		this.id = id;
		List<String> cnames = new ArrayList<String>(names.length);
		for (String type: names) {
			cnames.add(PREFIX + type);
		}
		this.constantNames = Collections.unmodifiableList(cnames);
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public String getConstantName() {
		return constantNames.get(0);
	}

	@Override
	public List<String> getConstantNames() {
		return constantNames;
	}

	/**
	 * Finds the average type with the given id, or null if there is none.
	 */
	public static AverageType findById(int id) {
		// Linear search in declaration order. The Integer id is unboxed for the comparison.
		for (AverageType averageType: AverageType.values()) {
			if (averageType.getId() == id) {
				return averageType;
			}
		}
		return null;
	}

	/**
	 * Finds the average type by any of its names, ignoring case, or null if there is none.
	 */
	public static AverageType findByName(String name) {
		for (AverageType averageType: AverageType.values()) {
			for (String alias: averageType.getConstantNames()) {
				// The prefix is added to the argument, so callers pass a bare name such as "EMA".
				// The first match in declaration order wins.
				if (alias.equalsIgnoreCase(PREFIX + name)) return averageType;
			}
		}
		return null;
	}
}
