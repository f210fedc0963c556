/*
 * Extends the generic Delta with the clearing firm the symbol change belongs to. buildDelta
 * compares two marginable symbol lists through Delta.buildDelta. It copies the resulting added and
 * removed sets and the incremental flag into a new instance tagged with the firm.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.util.Delta;

import java.util.Set;

/**
 * The delta between two {@link MarginableSymbolsList marginable symbols lists}.
 */
public class MarginableSymbolsDelta extends Delta<String> {

	private static final long serialVersionUID = -1594040567167348732L;

	private final ClearingFirm firm;

	public static MarginableSymbolsDelta buildDelta(ClearingFirm firm, MarginableSymbolsList previous, MarginableSymbolsList updated) {
		final Delta<String> delta = Delta.buildDelta(previous.getMarginableSymbols(), updated.getMarginableSymbols());
		return new MarginableSymbolsDelta(firm, delta.getAdded(), delta.getRemoved(), delta.isIncremental());
	}

	/**
	 * The three-argument form marks the delta as incremental.
	 */
	public MarginableSymbolsDelta(ClearingFirm firm, Set<String> added, Set<String> removed) {
		this(firm, added, removed, true);
	}

	public MarginableSymbolsDelta(ClearingFirm firm, Set<String> added, Set<String> removed, boolean isIncremental) {
		super(added, removed, isIncremental);
		this.firm = firm;
	}

	public ClearingFirm getFirm() {
		return firm;
	}

	/**
	 * Returns a copy with a different added set, keeping the firm, removed set and incremental
	 * flag; this instance is unchanged.
	 */
	public MarginableSymbolsDelta withAdded(Set<String> added) {
		return new MarginableSymbolsDelta(firm, added, getRemoved(), isIncremental());
	}

	@Override
	public String toString() {
		// Prints only the set sizes, not the symbols.
		return "MarginableSymbolsDelta" +
			"{firm=" + firm +
			", added=" + getAdded().size() +
			", removed=" + getRemoved().size() +
			", incremental=" + isIncremental() +
			'}';
	}
}
