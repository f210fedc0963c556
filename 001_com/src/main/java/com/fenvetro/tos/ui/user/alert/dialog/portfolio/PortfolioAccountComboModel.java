/*
 * Combo box model for the portfolio alert account, listing one non-forex entry per visible account
 * plus a forex entry for accounts with an assigned forex account. Its selection stays in two-way
 * sync with PortfolioAlertModel.ACCOUNT_KEY on the context descriptor. Picking an entry writes the
 * key, and a change of the key selects the matching entry. When the visible account list fires,
 * the entries are rebuilt and the previous account is picked again.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountItem;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListAlwaysFireProperty;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class PortfolioAccountComboModel extends AbstractListModel<AccountItem> implements PropertyListener, ComboBoxModel<AccountItem> {
    private static final long serialVersionUID = 6085894799641443003L;

    /**
     * Kept in account list order, with each forex entry directly after the same account's
     * non-forex entry.
     */
    private final List<AccountItem> items = new ArrayList<>();
    private final ContextDescriptor cd;
    private AccountItem selectedItem;

    public PortfolioAccountComboModel(ContextDescriptor cd) {
        this.cd = cd;
        fillAccountsCombo();
        cd.addListener(VisibleAccountSummaryListAlwaysFireProperty.KEY, this);
        cd.addListener(PortfolioAlertModel.ACCOUNT_KEY, this);
    }

    private void fillAccountsCombo() {
        // Accounts with id -1 are left out, since matches() treats -1 as matching any account.
        VisibleAccountSummaryListAlwaysFireProperty.KEY.getValue(cd).stream()
            .filter(account -> account.getAccountId() != -1)
            .forEach(this::addAccount);
    }

    public static AccountItem getNonForexAccountItem(ContextDescriptor cd, AccountSummary account) {
        return new NonForexCheckingAccountItem(cd, account);
    }

    public static AccountItem getForexAccountItem(ContextDescriptor cd, AccountSummary account) {
        if (account.hasAssignedForexAccount())
            return new ForexCheckingAccountItem(cd, account);
        return null;
    }

    private void addAccount(AccountSummary account) {
        items.add(getNonForexAccountItem(cd, account));
        if (account.hasAssignedForexAccount())
            items.add(getForexAccountItem(cd, account));
    }

    @Override
    public void setSelectedItem(Object newSelection) {
        // Acts only on a real change, so the ACCOUNT_KEY write below does not loop. When the key
        // fires back, propertyFired finds an equal entry and this test fails.
        if (selectedItem != null && !selectedItem.equals(newSelection) || selectedItem == null && newSelection instanceof AccountItem) {
            selectedItem = (AccountItem) newSelection;
            // The index range -1, -1 is the Swing model convention for a change of the selection.
            fireContentsChanged(this, -1, -1);
            PortfolioAlertModel.ACCOUNT_KEY.setValue(cd, selectedItem);
        }
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public AccountItem getElementAt(int index) {
        return items.get(index);
    }

    /**
     * With no match the first entry is chosen; with an empty list the selection is left as it is.
     */
    private void setAccount(int accountId, boolean shouldHaveForexAccount) {
        AccountItem item = getAccountItem(accountId, shouldHaveForexAccount);
        if (item != null) {
            setSelectedItem(item);
        } else if (!items.isEmpty()) {
            setSelectedItem(items.get(0));
        }
    }

    public AccountItem getAccountItem(int accountId, boolean useForex) {
        return items.stream()
            .filter(ai -> matches(ai.getAccount(), accountId, useForex))
            .findFirst()
            .orElse(null);
    }

    private static boolean matches(AccountSummary as, int accountId, boolean useForex) {
        // Example: id 5 with useForex true matches only a summary with id 5 that has a forex
        // account. Non-forex entries wrap their summary so it reports no forex account.
        return (accountId == -1 || as.getAccountId() == accountId) && useForex == as.hasAssignedForexAccount();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == VisibleAccountSummaryListAlwaysFireProperty.KEY) {
            // The old selection is read before the entries are cleared and refilled.
            Object selectedItem = getSelectedItem();
            items.clear();
            fillAccountsCombo();

            if (selectedItem instanceof AccountItem) {
                // After a list refresh the same account is reselected as the same kind of entry,
                // or as its non-forex entry when the forex one is no longer listed.
                AccountItem previous = (AccountItem) selectedItem;
                boolean useForex = previous.getAccount().hasAssignedForexAccount()
                    && getAccountItem(previous.getAccountId(), true) != null;
                setAccount(previous.getAccountId(), useForex);
            } else if (!items.isEmpty()) {
                setSelectedItem(items.get(0));
            }
        }
        if (key == PortfolioAlertModel.ACCOUNT_KEY) {
            // A null value leaves the selection unchanged.
            AccountItem accountItem = PortfolioAlertModel.ACCOUNT_KEY.getValue(cd);
            if (accountItem == null)
                return;
            AccountSummary account = accountItem.getAccount();
            // Maps the key's item to this list's matching entry, or to the first entry if that
            // account is no longer listed.
            setAccount(account.getAccountId(), account.hasAssignedForexAccount());
        }
    }

}
