/*
 * Lookup results model for futures that appends three localized columns, tick size, tick value and
 * initial margin, after the parent's columns. Column names below the parent count come from the
 * parent; the rest come from TITLES.
 */
package com.fenvetro.tos.ui.user.util.slookup;

import com.fenvetro.tos.localizer.LocalizerHook;

public class FuturesSymbolLookupResultsTableModel extends SymbolLookupResultsTableModel {

	public static final int COL_TICK_SIZE = 2;
	public static final int COL_TICK_VALUE = 3;
	public static final int COL_INITIAL_MARGIN = 4;

	private static final String TICK_SIZE = LocalizerHook.getString_u("userbase.util.slookup.FuturesSymbolLookupResultsTableModel.TickSize","Tick Size");
	private static final String TICK_VALUE = LocalizerHook.getString_u("userbase.util.slookup.FuturesSymbolLookupResultsTableModel.TickValue","Tick Value");
	private static final String INITIAL_MARGIN = LocalizerHook.getString_u("userbase.util.slookup.FuturesSymbolLookupResultsTableModel.InitialMargin","Initial Margin");

	public static final String[] TITLES = {
			TICK_SIZE,
			TICK_VALUE,
			INITIAL_MARGIN
	};

	/**
	 * Captured once at construction through super.getColumnCount, so it stays the parent's count
	 * and does not include the added titles.
	 */
	protected final int parentColumnCount = super.getColumnCount();

	@Override
	public int getColumnCount() {
		return parentColumnCount + TITLES.length;
	}

	@Override
	public String getColumnName(int col) {
		if (col < parentColumnCount)
			return super.getColumnName(col);
		// For example, if the parent has 2 columns, getColumnCount returns 5 and column 3 maps to
		// TITLES[1], the tick value title.
		return TITLES[col - parentColumnCount];
	}

}
