package com.fenvetro.tos.export;

public enum RowStyle {
	NORMAL(true, false),
	NORMAL_PAGE_UNBREAK(false, false),
	/**
	 * It has the same flags as NORMAL and differs only by identity.
	 */
	SUMMARY(true, false),

	// same as above, but with marked bg' color
	// silly styles for silly colors
	NORMAL_MARKED(true, true),
	NORMAL_PAGE_UNBREAK_MARKED(false, true);

	private final boolean can_page_break;
	private final boolean marked;

	RowStyle(boolean can_page_break, boolean marked) {
		this.can_page_break = can_page_break;
		this.marked = marked;
	}

	public boolean canPageBreak() {
		return can_page_break;
	}

	public boolean isMarked() {
		return marked;
	}
}
