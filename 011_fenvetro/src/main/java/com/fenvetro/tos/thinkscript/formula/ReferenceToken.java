/*
 * Half-open character range [from, to) into a reference string, which trim narrows in place and
 * substring extracts; equality and hash use both bounds.
 */
package com.fenvetro.tos.thinkscript.formula;

public class ReferenceToken {
	private int from; //inclusive
	private int to;// exclusive

	public ReferenceToken(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public int getFrom() {
		return from;
	}

	public int getTo() {
		return to;
	}

	/**
	 * Trims indices according to whitespaces and comments
	 *
	 * @param referencee string of reference
	 * @return this token with begin and end variables changed
	 */
	public ReferenceToken trim(String referencee) {
		if (referencee == null) throw new IllegalArgumentException("Passed string cannot be null");
		// Clamps the bounds into the string first so the charAt calls below stay in range.
		if (from < 0) from = 0;
		if (to > referencee.length()) to = referencee.length();
		for (; from < to && Character.isWhitespace(referencee.charAt(from)); ++from)
			;
		for (; from < to && Character.isWhitespace(referencee.charAt(to - 1)); --to)
			;
		int oldTo = to;
		// Scans the last line backwards, stopping at a newline, and keeps the leftmost '#' after
		// from; recursing then drops whitespace before it, e.g. "a + b # note" [0,12] becomes
		// [0,5].
		for (int i = to - 1; i > from && referencee.charAt(i) != '\n'; --i) {
			if (referencee.charAt(i) == '#') to = i;
		}
		if (oldTo != to) trim(referencee);
		return this;
	}

	@Override
	public String toString() {
		return "[" + from + " " + to + "]";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ReferenceToken token = (ReferenceToken) o;

		if (from != token.from) return false;
		return to == token.to;

	}

	@Override
	public int hashCode() {
		int result = from;
		result = 31 * result + to;
		return result;
	}

	public String substring(String string){
		return string.substring(from, to);
	}
}
