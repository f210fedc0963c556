/*
 * Declares a summary that supplies title and main table models, an account and a visibility flag;
 * the shared helper sets the account on a SummaryTableModel and then fires a full data-changed
 * event.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.data.Account;

import javax.swing.table.TableModel;

public abstract class AbstractSummaryModel {
    protected abstract TableModel getTitleModel();

    protected abstract TableModel getMainModel();
    
    protected abstract void setAccount(Account account);
    
    protected abstract boolean isVisible();
    
    protected void setAccount(Account account, SummaryTableModel model) {
        model.setAccount(account);
        model.fireTableDataChanged();
    }
}
