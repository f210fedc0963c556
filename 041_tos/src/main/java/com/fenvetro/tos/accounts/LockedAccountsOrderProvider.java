/*
 * Adapts ILockedAccounts to the OrderProvider lookup: an order id is resolved through
 * getUpdatedOrder, and a null result becomes an OrderNotFoundException, so callers never receive
 * null.
 */
package com.fenvetro.tos.accounts;

import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.orders.OrderProvider;

public final class LockedAccountsOrderProvider implements OrderProvider {

    private final ILockedAccounts lockedAccounts;

    public LockedAccountsOrderProvider(ILockedAccounts lockedAccounts) {
        // Rejecting null here makes a missing dependency fail at construction rather than on the
        // first lookup.
        if (lockedAccounts == null) {
            throw new NullPointerException("lockedAccounts");
        }
        this.lockedAccounts = lockedAccounts;
    }

    @Override
    public OrderData getOrderData(long orderId) throws OrderNotFoundException {
        OrderData order = lockedAccounts.getUpdatedOrder(orderId);
        if (order == null) {
            throw new OrderNotFoundException("order not found: " + orderId);
        }
        return order;
    }

}
