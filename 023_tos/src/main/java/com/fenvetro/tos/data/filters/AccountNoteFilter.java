/*
 * Extends the time and account filter with a restriction type, a note status and an order
 * management system, where null means not set. The factory builds the query for the single open
 * note of one restriction type on one account.
 */
package com.fenvetro.tos.data.filters;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.OrderManagementSystem;

public final class AccountNoteFilter extends AbstractTimeAccountFilter {

    private static final long serialVersionUID = -1409370545551144859L;

    private AccountRestriction restriction;
    private AccountNoteStatus status;
    private OrderManagementSystem orderManagementSystem;

    /**
     * Prepare filter for account restrictions query
     *
     * @param account     account
     * @param restriction account restriction
     */
    public static AccountNoteFilter getOpenedAccountRestriction(AccountKey account, AccountRestriction restriction) {
        AccountNoteFilter filter = new AccountNoteFilter();
        filter.setAccountKey(account);
        filter.setRestriction(restriction);
        // Only one record is requested, since the query looks for one open restriction.
        filter.setMaxRecords(1);
        filter.setStatus(AccountNoteStatus.OPENED);
        // The account must not be null here. NGOMS accounts are queried under NGOMS, and all other
        // accounts under TOS.
        filter.setOrderManagementSystem(account.isNgOmsAccount() ? OrderManagementSystem.NGOMS : OrderManagementSystem.TOS);

        return filter;
    }

    public AccountRestriction getRestriction() {
        return restriction;
    }

    public void setRestriction(AccountRestriction restriction) {
        this.restriction = restriction;
    }

    public boolean isRestrictionSet() {
        return restriction != null;
    }

    public AccountNoteStatus getStatus() {
        return status;
    }

    public void setStatus(AccountNoteStatus status) {
        this.status = status;
    }

    public boolean isStatusSet() {
        return status != null;
    }

    public OrderManagementSystem getOrderManagementSystem() {
        return orderManagementSystem;
    }

    public void setOrderManagementSystem(OrderManagementSystem orderManagementSystem) {
        this.orderManagementSystem = orderManagementSystem;
    }
}
