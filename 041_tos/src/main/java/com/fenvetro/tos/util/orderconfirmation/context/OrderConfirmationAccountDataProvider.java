/*
 * Exposes a single account's order book and positions through the OrderProvider and
 * PositionProvider interfaces, so position-effect code can query that account while orders are
 * prepared for confirmation.
 */
package com.fenvetro.tos.util.orderconfirmation.context;

import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.orders.OrderProvider;
import com.fenvetro.tos.orders.PositionProvider;

class OrderConfirmationAccountDataProvider implements OrderProvider, PositionProvider {
    private final Account account;

    public OrderConfirmationAccountDataProvider(Account account) {
        this.account = account;
    }

    @Override
    public OrderData getOrderData(long orderId) throws OrderNotFoundException {
        OrderData orderData = account.getOrderBook().getOrder(orderId);
        if (orderData == null) {
            // A missing order is reported as an exception carrying the id, e.g. "#42", instead of
            // returning null.
            throw new OrderNotFoundException("#" + orderId);
        }
        return orderData;
    }

    @Override
    public Position getPosition(int accountId, String underlyingSymbol) {
        if (account.getAccountId() != accountId) {
            // Requests for any other account id get null rather than this account's data.
            return null;
        }
        return account.getTotalPosition(underlyingSymbol);
    }
}
