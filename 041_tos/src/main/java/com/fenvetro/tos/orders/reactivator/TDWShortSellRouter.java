/*
 * Decides where a short-sell order goes for the base router. A replace order goes to MARKET when
 * findApprovedQuantity is no greater than the order's quantity, and every other order goes to
 * REVIEW. On the way back from review, the destination is marked with fromReview only when the
 * order's status is ACCEPTED.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.shortsell.BorrowValidationResult;
import com.fenvetro.tos.orders.stockloan.ApprovedQuantitySupplier;

public class TDWShortSellRouter extends BaseShortSellRouter {
    public TDWShortSellRouter(ILockedAccounts lockedAccounts,
        ApprovedQuantitySupplier approvedQuantitySupplier) {
        super(lockedAccounts, approvedQuantitySupplier);
    }

    @Override
    protected RouteDestination routeFromReview(OrderData order, RouteDestination destination, long currentTime) {
        // Any status other than ACCEPTED returns the destination unchanged.
        if (order.getStatus() == OrderStatus.ACCEPTED) {
            destination.fromReview();
        }

        return destination;
    }

    @Override
    protected BorrowValidationResult validateOrder(OrderData order, long currentTime) {
        // Example: approved 300 and quantity 500 gives MARKET; approved 600 and quantity 500 gives
        // REVIEW.
        if (order.isReplace() && findApprovedQuantity(order) <= order.getQuantity()) {
            return BorrowValidationResult.MARKET;
        }

        return BorrowValidationResult.REVIEW;
    }
}
