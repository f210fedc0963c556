/*
 * Swing table model showing a two-column label and value summary of one account, where each
 * display rule is a candidate row and only rules visible for the current account become table
 * rows. Row count and cell lookups re-check visibility on every call, so the table's shape follows
 * the account stored through setAccount.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;

import javax.swing.table.AbstractTableModel;

public class SummaryTableModel extends AbstractTableModel {
    private final ContextDescriptor cd;
    private final AccountDisplayingRule[] rows;
    private final String[] labels;
    private Account account;

    public SummaryTableModel(ContextDescriptor cd, AccountDisplayingRule[] rows, String[] labels) {
        this.cd = cd;
        this.rows = rows;
        this.labels = labels;
    }

    public SummaryTableModel(ContextDescriptor cd, AccountDisplayingRule[] rows) {
        this(cd, rows, getDefaultLabels(rows));
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public int getRowCount() {
        int count = 0;
        for (AccountDisplayingRule row : rows) {
            if(row.isVisible(account, cd)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Maps a table row to a rule by skipping invisible rules; e.g. visibility [true, false,
        // true] with rowIndex 1 reaches rows[2], and an index beyond the visible rows returns
        // null.
        for (int i = 0; i < rows.length; i++) {
            AccountDisplayingRule row = rows[i];
            if (row.isVisible(account, cd)) {
                if (rowIndex == 0) {
                    // Column 0 takes the label at the rule's own index, so labels must run
                    // parallel to rows; any other column gives the formatted value.
                    return columnIndex == 0 ? labels[i] : getValue(row);
                }
                rowIndex--;
            }
        }
        return null;
    }

    void setAccount(Account account) {
        this.account = account;
    }

    String getValue(AccountDisplayingRule row) {
        // While no account is set, every value shows TosSummaryModel.NO_MONEY.
        return account != null ? row.getFormattedValue(cd, account) : TosSummaryModel.NO_MONEY;
    }

    private static String[] getDefaultLabels(AccountDisplayingRule[] rows) {
        String[] labels = new String[rows.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = rows[i].getLabel(false);
        }
        return labels;
    }
}
