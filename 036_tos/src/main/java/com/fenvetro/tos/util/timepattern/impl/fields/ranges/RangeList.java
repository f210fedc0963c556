/*
 * Stores inclusive ranges as Pair start and end values, built from sorted values by merging runs
 * whose ordinals rise by one.
 */
package com.fenvetro.tos.util.timepattern.impl.fields.ranges;

import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

public class RangeList<T extends Comparable<T>> extends ArrayList<Pair<T, T>> {

	private static final long serialVersionUID = -5349635642228079866L;

	private final Function<T, Integer> ordinalFunction;

	protected RangeList(Function<T, Integer> ordinalFunction) {
		this.ordinalFunction = ordinalFunction;
	}

	protected void addSortedValues(Collection<T> sortedValues) {
		T start = null;
		T previous = null;

		for (T value: sortedValues) {
			// A gap closes the open range. A repeated value also counts as a gap, so it produces a
			// repeated single range.
			if ((previous == null) || (ordinalFunction.apply(previous) + 1 != ordinalFunction.apply(value))) {
				if (start != null)
					add(new Pair<>(start, previous));
				start = value;
			}
			previous = value;
		}
		if (start != null)
			add(new Pair<>(start, previous));
	}

	public boolean isValueIncluded(T value) {
		// Checks every range with compareTo, so overlapping or unmerged ranges still match, and an
		// empty list returns false.
		return stream().anyMatch(range -> (value.compareTo(range.first) >= 0) && (value.compareTo(range.second) <= 0));
	}
}
