/*
 * Table model that stores results as one flat, row-major String array with two cells per row.
 * setData replaces the whole array and notifies listeners. WAITING_RESULTS and NO_RESULTS are
 * one-row placeholder arrays that getSymbol recognises by identity.
 */
package com.fenvetro.tos.ui.user.util.slookup;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.text.Labels;

import javax.swing.table.AbstractTableModel;

public class SymbolLookupResultsTableModel extends AbstractTableModel {

    public static final int COL_SYMBOL = 0;
    public static final int COL_DESCRIPTION = 1;

    private static final String WAITING_FOR_RESULTS = LocalizerHook.getString_u(
            "userbase.util.slookup.SymbolLookupResultsTableModel.WaitingForResults",
            "waiting for results");
    private static final String NO_MATCHES_FOUND = LocalizerHook.getString_u(
            "userbase.util.slookup.SymbolLookupResultsTableModel.NoMatchesFound",
            "no matches found");

    // ======================= static =======================

    public static final String TITLES[] = { Labels.SYMBOL, Labels.DESCRIPTION };

    public static final String WAITING_RESULTS[] = { "---", WAITING_FOR_RESULTS };

    public static final String NO_RESULTS[] = { "---", NO_MATCHES_FOUND };

    // ====================== instance =======================

    private String[] values;

    // ====================== per method ======================

    @Override
    public int getColumnCount() {
        return TITLES.length;
    }

    @Override
    public int getRowCount() {
        // Integer division drops a trailing odd cell; six values give three rows.
        return values == null ? 0 : values.length / getColumnCount();
    }

    @Override
    public String getColumnName(int col) {
        return TITLES[col];
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Row r and column c map to index r * 2 + c, so row 1, column 1 reads values[3].
        return values == null ? null : values[row * getColumnCount() + col];
    }

    
    public void setData(String[] data) {
        // The array is kept as passed, without copying, so the caller must not change it
        // afterwards.
        this.values = data;
        fireTableDataChanged();
    }

    public String getSymbol(int row) {
        // Only the exact placeholder array instances return null, while a copy with the same
        // content returns "---"; call this only after setData has been given a non-null array.
        return values == WAITING_RESULTS || values == NO_RESULTS ? null : values[row * getColumnCount()];
    }
}
