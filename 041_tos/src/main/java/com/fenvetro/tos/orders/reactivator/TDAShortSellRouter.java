/*
 * Short-sell router that decides borrow validation and when an order may leave review.
 * validateOrder either returns MARKET straight away for some replace orders or runs
 * BorrowValidation on the order's locked account. routeFromReview uses ReviewRouter time windows,
 * built from the margining context's timing context, to pick between leaving review, rejecting the
 * order, or leaving the destination unchanged. The same destination object is changed in place and
 * returned.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.orders.shortsell.BorrowValidation;
import com.fenvetro.tos.orders.shortsell.BorrowValidationResult;
import com.fenvetro.tos.orders.shortsell.ReviewRouter;
import com.fenvetro.tos.orders.stockloan.ApprovedQuantitySupplier;

public class TDAShortSellRouter extends BaseShortSellRouter {
    private final ReviewRouter reviewRouter;
    private final TosMarginingContext marginingContext;

    public TDAShortSellRouter(TosMarginingContext marginingContext,
                              ILockedAccounts lockedAccounts,
                              ApprovedQuantitySupplier approvedQuantitySupplier) {
        super(lockedAccounts, approvedQuantitySupplier);
        this.marginingContext = marginingContext;
        reviewRouter = new ReviewRouter(marginingContext.getTimingContext());
    }

    @Override
    protected BorrowValidationResult validateOrder(OrderData order, long time) {
        // A replace order whose approved quantity does not exceed its order quantity returns
        // MARKET without a borrow check. For example, approved 100 and quantity 150 gives MARKET.
        if (order.isReplace() && findApprovedQuantity(order) <= order.getQuantity()) {
            return BorrowValidationResult.MARKET;
        }
        Account lockedAccount = lockedAccounts.getLockedAccount(order.getAccountId());
        return new BorrowValidation(marginingContext, reviewRouter, lockedAccount, order, time).validate();
    }

    @Override
    protected RouteDestination routeFromReview(OrderData order, RouteDestination destination,
                                                 long time) {
        // An already accepted order leaves review with no borrow check.
        if (order.getStatus() == OrderStatus.ACCEPTED) {
            destination.fromReview();
            return destination;
        }
        // In evening extended hours, an EXT order is only rejected on PROHIBIT; a MARKET result
        // leaves it in review.
        if (reviewRouter.isEveningExtendedHours(time) && order.getTTL() == OrderTTL.EXT) {
            BorrowValidationResult validationResult = validateOrder(order, time);
            if (validationResult == BorrowValidationResult.PROHIBIT) {
                destination.reject("This stock is not available to borrow. If you want us to try to locate it for you, please call our trade desk.");
            }
            return destination;
        }
        // In non-trading morning hours, PROHIBIT rejects the order and MARKET moves it out of
        // review. Any other result leaves the destination unchanged.
        if (reviewRouter.isNonTradingMorningHours(order.getTTL(), time)) {
            BorrowValidationResult validationResult = validateOrder(order, time);
            if (validationResult == BorrowValidationResult.PROHIBIT) {
                destination.reject("This stock is not available to borrow. If you want us to try to locate it for you, please call our trade desk.");
            } else if (validationResult == BorrowValidationResult.MARKET) {
                destination.fromReview();
            }
            return destination;
        }
        // Outside these windows the destination comes back untouched.
        return destination;
    }
}
