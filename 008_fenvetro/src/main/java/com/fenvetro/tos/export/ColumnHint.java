/*
 * Pairs a column sizing mode with a priority and offers shared preset pairs. Callers pass a hint
 * to Exporter.beginColumn, and the sizing mode is read back only through isCanTruncate and
 * isCanExpand. The priority is just stored and returned.
 */
package com.fenvetro.tos.export;

public class ColumnHint {

	/**
	 * Priority levels are powers of ten, so each step is ten times the one below: 100, 1000,
	 * 10000, 100000 and 1000000.
	 */
	public static final int GREATEST_PRIORITY = 1000000;
	public static final int GREAT_PRIORITY = 100000;
	public static final int NORMAL_PRIORITY = 10000;
	public static final int LOW_PRIORITY = 1000;
	public static final int LOWREST_PRIORITY = 100;

	public static final int SKIP_COLUMN = 0;

	// decrease size only, use size hints
	public static final int FIXED_WIDTH = 0;
	// trim/extend column
	public static final int EXPANDABLE_WIDTH = 1;
	// file is printed as if all the columns are untrimmable
	public static final int FIXED_WIDTH_UNTRIM = 2;
	// columns are interpreted as untrimmable for formatting, but
	// can be expanded
	public static final int EXPANDABLE_WIDTH_UNTRIM = 3;

	/**
	 * Preset hints combine a sizing mode with a priority; for example, REQUIRED_HINT is never
	 * truncated or expanded and has the top priority of 1000000.
	 */
	public static final ColumnHint DEFAULT_HINT = new ColumnHint(EXPANDABLE_WIDTH, NORMAL_PRIORITY);
	public static final ColumnHint REQUIRED_HINT = new ColumnHint(FIXED_WIDTH_UNTRIM, GREATEST_PRIORITY);
	public static final ColumnHint FIXED_HINT = new ColumnHint(FIXED_WIDTH, NORMAL_PRIORITY);
	public static final ColumnHint LOW_HINT = new ColumnHint(EXPANDABLE_WIDTH, LOW_PRIORITY);
	public static final ColumnHint LOW_FIXED_UNTRIM_HINT = new ColumnHint(FIXED_WIDTH_UNTRIM, LOW_PRIORITY);
	public static final ColumnHint FIXED_UNTRIM_HINT = new ColumnHint(FIXED_WIDTH_UNTRIM, NORMAL_PRIORITY);

	public static final ColumnHint GREAT_FIXED_UNTRIM_HINT =
			new ColumnHint(FIXED_WIDTH_UNTRIM, GREAT_PRIORITY);
	public static final ColumnHint GREAT_EXPAND_HINT = new ColumnHint(EXPANDABLE_WIDTH, GREAT_PRIORITY);
	public static final ColumnHint GREATEST_FIXED_UNTRIM_HINT =
			new ColumnHint(FIXED_WIDTH_UNTRIM, GREATEST_PRIORITY);

	private final int column_size_hint;
	private final int column_priority;

	public ColumnHint(int column_size_hint, int column_priority) {
		this.column_size_hint = column_size_hint;
		this.column_priority = column_priority;
	}

	public int getColumnPriority() {
		return column_priority;
	}

	/**
	 * True only for modes 0 and 1; the two _UNTRIM modes and any other int give false.
	 */
	public boolean isCanTruncate() {
		return column_size_hint == FIXED_WIDTH || column_size_hint == EXPANDABLE_WIDTH;
	}

	/**
	 * True only for modes 1 and 3, so EXPANDABLE_WIDTH is the one mode that allows both truncating
	 * and expanding.
	 */
	public boolean isCanExpand() {
		return column_size_hint == EXPANDABLE_WIDTH || column_size_hint == EXPANDABLE_WIDTH_UNTRIM;
	}

}
