/*
 * Holds a set of symbols and answers whether a given symbol is among them.
 */
package com.fenvetro.tos.data.mrp;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The list with marginable symbols.
 */
public class MarginableSymbolsList implements Serializable {

	private static final long serialVersionUID = -1137186483806770155L;

	private final Set<String> marginable;

	public static final MarginableSymbolsList EMPTY = new MarginableSymbolsList(Collections.emptySet());

	/**
	 * Copies the input into a HashSet, so duplicates collapse and later changes to the caller's
	 * collection are not seen; a null collection throws.
	 */
	public MarginableSymbolsList(Collection<String> marginableSymbols) {
		this.marginable = new HashSet<>(marginableSymbols);
	}

	/**
	 * A read-only view over the internal set, not a copy.
	 */
	public Collection<String> getMarginableSymbols() {
		return Collections.unmodifiableCollection(marginable);
	}

	public boolean isMarginable(String symbol) {
		// The match is exact and case-sensitive.
		return marginable.contains(symbol);
	}

	@Override
	public String toString() {
		return "MarginableSymbolsList" +
			"{list size=" + marginable.size() +
			"}";
	}
}
