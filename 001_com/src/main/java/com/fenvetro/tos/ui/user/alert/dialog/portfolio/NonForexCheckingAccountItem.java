package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountItem;

/**
 * Represents {@link AccountItem} for non-forex checking account.
 * This class is intended for using in {@link PortfolioAccountComboModel}.
 */
public class NonForexCheckingAccountItem extends AccountItem {

    public NonForexCheckingAccountItem(ContextDescriptor cd, AccountSummary account) {
        // The summary is wrapped so this item never reports a forex account. The combo model's
        // matching and the field combo's filter both read hasAssignedForexAccount.
        super(cd, new AccountSummaryWithoutForex(account));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NonForexCheckingAccountItem))
            return false;
        // Equality compares the wrapped summaries.
        return super.equals(o) && getAccount().equals(((AccountItem) o).getAccount());
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /** Copy of an account summary that reports no assigned forex account. */
    private static class AccountSummaryWithoutForex extends AccountSummary {
        private static final long serialVersionUID = 1733270563718945210L;

        public AccountSummaryWithoutForex(AccountSummary account) {
            super(account);
        }

        @Override
        public String getForexAccount() {
            return "";
        }

        @Override
        public boolean hasAssignedForexAccount() {
            // This is false even when the wrapped account has a forex account, which is how the
            // two entries of one account differ.
            return false;
        }
    }
}
