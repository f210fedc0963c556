/*
 * Builds range lists of integers, where values that differ by one join into a single inclusive
 * range.
 */
package com.fenvetro.tos.util.timepattern.impl.fields.ranges;

import com.fenvetro.util.Pair;

import java.util.List;

public class IntRangeList extends RangeList<Integer> {

	private static final long serialVersionUID = 6135437628264123463L;

	private IntRangeList() {
		super(Integer::intValue);
	}

	public static IntRangeList create() {
		return new IntRangeList();
	}

	public static IntRangeList of(int value) {
		IntRangeList ranges = new IntRangeList();
		ranges.add(new Pair<>(value, value));
		return ranges;
	}

	/**
	 * The list must be in ascending order; for example, 1,2,3,7 becomes the ranges 1-3 and 7-7.
	 */
	public static IntRangeList of(List<Integer> sortedValues) {
		IntRangeList ranges = new IntRangeList();
		ranges.addSortedValues(sortedValues);
		return ranges;
	}

	public static IntRangeList copyOf(IntRangeList source) {
		IntRangeList ranges = new IntRangeList();
		// The new list holds the same Pair objects as the source; only the list itself is new.
		ranges.addAll(source);
		return ranges;
	}
}
