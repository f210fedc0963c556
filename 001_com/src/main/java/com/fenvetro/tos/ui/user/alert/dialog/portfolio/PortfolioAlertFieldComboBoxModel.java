/*
 * Combo model for the alert metric, listing only the portfolio conditions whose forex flag matches
 * the selected account. It listens to PortfolioAlertModel.ACCOUNT_KEY with addAndFireListener. The
 * list is rebuilt on each account change, and the alert model's current field is then selected
 * again.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class PortfolioAlertFieldComboBoxModel extends AbstractListModel<PortfolioAlertFieldItem> implements PropertyListener, ComboBoxModel<PortfolioAlertFieldItem> {
    private static final long serialVersionUID = -8220523778435933437L;

    private final ContextDescriptor cd;
    private final PortfolioAlertModel alertModel;
    private final List<PortfolioAlertFieldItem> items = new ArrayList<>();
    private AccountSummary account;
    private PortfolioAlertFieldItem selectedItem;

    public PortfolioAlertFieldComboBoxModel(ContextDescriptor cd, PortfolioAlertModel alertModel) {
        this.cd = cd;
        this.alertModel = alertModel;
        // propertyFired reads the key's value without a null check, so ACCOUNT_KEY must hold an
        // item whenever it fires.
        cd.addAndFireListener(PortfolioAlertModel.ACCOUNT_KEY, this);
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public PortfolioAlertFieldItem getElementAt(int index) {
        return items.get(index);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        account = PortfolioAlertModel.ACCOUNT_KEY.getValue(cd).getAccount();
        fillPortfolioConditions();
    }

    /** Keeps only the conditions matching whether the selected account is a forex one. */
    protected void fillPortfolioConditions() {
        items.clear();
        for (PortfolioAlertFieldItem portfolioAlertFieldItem : PortfolioAlertFieldItem.PORTFOLIO_CONDITIONS) {
            // Example: a forex account lists only conditions with isForex true, and a non-forex
            // account only those with isForex false.
            if (portfolioAlertFieldItem.isForex() == account.hasAssignedForexAccount())
                items.add(portfolioAlertFieldItem);
        }
        setSelectedItem(alertModel.getField());
    }

    @Override
    public void setSelectedItem(Object newSelection) {
        // A change event fires only when the selection really differs. Unlike the account model,
        // nothing is written back here; the panel's combo listener passes the choice to
        // PortfolioAlertModel.
        if (selectedItem != null && !selectedItem.equals(newSelection) || selectedItem == null && newSelection instanceof PortfolioAlertFieldItem) {
            selectedItem = (PortfolioAlertFieldItem) newSelection;
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }
}
