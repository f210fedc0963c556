/*
 * Account combo entry for the forex side of an account, kept separate from the same account's
 * non-forex entry.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountItem;

/**
 * Represents {@link AccountItem} for forex checking account.
 * This class is intended for using in {@link PortfolioAccountComboModel}.
 */
public class ForexCheckingAccountItem extends AccountItem {

    public ForexCheckingAccountItem(ContextDescriptor cd, AccountSummary account) {
        super(cd, account);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ForexCheckingAccountItem))
            return false;
        // Two forex entries are equal only if the base check passes and both report the same forex
        // account string.
        return super.equals(o) && getAccount().getForexAccount().equals(((AccountItem) o).getAccount().getForexAccount());
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        // The "-FX" suffix separates this entry's text from the same account's non-forex entry.
        return super.toString() + "-FX";
    }
}
