/*
 * Builds range lists of enum constants, using their ordinals to decide which constants are
 * adjacent.
 */
package com.fenvetro.tos.util.timepattern.impl.fields.ranges;

import java.util.EnumSet;
import java.util.Set;

public class EnumRangeList<E extends Enum<E>> extends RangeList<E> {

	private static final long serialVersionUID = -3849432384165278399L;

	private EnumRangeList() {
		super(Enum::ordinal);
	}

	public static <E extends Enum<E>> EnumRangeList<E> of(Set<E> values) {
		EnumRangeList<E> ranges = new EnumRangeList<>();
		// EnumSet.copyOf orders the constants by ordinal, as addSortedValues requires, but it
		// throws for an empty set that is not itself an EnumSet.
		ranges.addSortedValues(EnumSet.copyOf(values));
		return ranges;
	}

	public static <E extends Enum<E>> EnumRangeList<E> copyOf(EnumRangeList<E> source) {
		EnumRangeList<E> ranges = new EnumRangeList<>();
		ranges.addAll(source);
		return ranges;
	}

}
