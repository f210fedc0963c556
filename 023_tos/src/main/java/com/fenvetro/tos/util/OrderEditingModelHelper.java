/*
 * Returns position balances and predicted quantities for order editing, giving NaN when there is
 * no usable account (null or id 0) or, for orders, no legs, and otherwise delegating to
 * CalculateQuantityStrategy.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.orders.CalculateQuantityStrategy;

public class OrderEditingModelHelper {

    public static double getPositionBalance(Instrument instrument, Account account) {
        if (account != null && account.getAccountId() != 0) {
            return CalculateQuantityStrategy.getPositionBalance(instrument, account);
        } else {
            return Double.NaN;
        }
    }

    public static double getPositionBalance(OrderData order, Account account) {
        if (account != null && account.getAccountId() != 0 &&
                order.getLegsCount() != 0) {
            return CalculateQuantityStrategy.getPositionBalance(order, account);
        } else {
            return Double.NaN;
        }
    }

    public static double predictQuantity(OrderData order, Account account, QuantityLink quantityLink, double quantityOffset) {
        try {
            return CalculateQuantityStrategy.PREDICT.calculateQuantity(order, account, quantityLink, quantityOffset);
        } catch (InvalidStructureException e) {
            // On an invalid order structure, falls back to the sign of the offset: -3 gives -1.0,
            // 5 gives 1.0, and 0 gives 0.0.
            return Math.signum(quantityOffset);
        }
    }
}
