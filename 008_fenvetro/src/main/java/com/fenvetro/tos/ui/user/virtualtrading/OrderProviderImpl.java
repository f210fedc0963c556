/*
 * Answers order lookups by id for the virtual trading model. It walks the model's accounts and
 * asks each account's order book for the id, returning the first order found; when no account
 * holds the id it throws OrderNotFoundException.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.orders.OrderProvider;

class OrderProviderImpl implements OrderProvider {
    private final VirtualTradingModelImpl model;

    OrderProviderImpl(VirtualTradingModelImpl model) {
        this.model = model;
    }

    /**
     * Looks the order up in the order books of the model's virtual accounts.
     */
    @Override
    public OrderData getOrderData(long orderId) throws OrderNotFoundException {
        for (Account account : model.getAccounts()) {
            OrderData order = account.getOrderBook().getOrder(orderId);
            if (order != null)
                return order;
        }
        throw new OrderNotFoundException("order not found: " + orderId);
    }
}
