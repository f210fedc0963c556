/*
 * Routes short-sell orders that carry an equity loan by turning a borrow validation result into a
 * destination: the market, review, or rejection. Subclasses supply validateOrder and
 * routeFromReview. Untriggered orders are validated only when they are non-virtual and use default
 * routing. Already routed orders are revalidated only when they move from QUEUED to ACCEPTED.
 * Unchanged destinations under review-queue routing go to routeFromReview.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.orders.shortsell.BorrowValidation;
import com.fenvetro.tos.orders.shortsell.BorrowValidationResult;
import com.fenvetro.tos.orders.stockloan.ApprovedQuantitySupplier;

public abstract class BaseShortSellRouter implements ShortSellRouter {
  /**
   * Reason attached to the destination when validation returns PROHIBIT.
   */
  public static final String REJECT_REASON =
      "This stock is not available to borrow. If you want us to try to locate it for you, please call our trade desk.";

  protected final ILockedAccounts lockedAccounts;
  protected final ApprovedQuantitySupplier approvedQuantitySupplier;

  protected BaseShortSellRouter(ILockedAccounts lockedAccounts, ApprovedQuantitySupplier approvedQuantitySupplier) {
    this.lockedAccounts = lockedAccounts;
    this.approvedQuantitySupplier = approvedQuantitySupplier;
  }

  @Override
  public RouteDestination tryRouteUntriggeredOrder(OrderData order, long time) {
    RouteDestination current = new RouteDestination(order);
    if (!order.isVirtual() && order.hasEquityLoan() && order.getRouting() == Routing.DEFAULT)
      return toDestination(current, validateOrder(order, time));
    return current;
  }

  @Override
  public RouteDestination tryRouteOrder(OrderData order, RouteDestination destination, long time) {
    // When the destination has not changed, no validation runs here: review-queue routings defer
    // to the subclass, and all others keep the destination as it is.
    if (!destination.isChanged(order))
      return order.getRouting().isReviewQueue() ? routeFromReview(order, destination, time) : destination;
    // Only the QUEUED to ACCEPTED transition of a changed destination triggers borrow validation;
    // every other change passes through untouched.
    if (!order.isVirtual() && order.hasEquityLoan() && isQueuedOrderAccepted(order, destination))
      return toDestination(destination, validateOrder(order, time));
    return destination;
  }

  protected abstract RouteDestination routeFromReview(OrderData order, RouteDestination destination, long time);
  protected abstract BorrowValidationResult validateOrder(OrderData order, long time);

  private static RouteDestination toDestination(RouteDestination current,
                                                BorrowValidationResult validationResult) {
    // MARKET keeps the destination as given. Any enum value added later fails fast with
    // IllegalStateException instead of being routed silently.
    switch (validationResult) {
    case MARKET: return current; // route to market
    case REVIEW: return current.toReview();
    case PROHIBIT: return current.reject(REJECT_REASON);
    default: throw new IllegalStateException("unsupported BorrowValidationResult");
    }
  }

  /**
   * Finds approved quantity for provided order
   * @param replaceOrder order
   * @return approved quantity
   */
  protected double findApprovedQuantity(OrderData replaceOrder) {
    OrderLeg shortLeg = BorrowValidation.findStockSellLegIndex(replaceOrder);
    // With no stock sell leg the approved quantity is 0. Otherwise it is looked up by the leg's
    // CUSIP and the order's ref order id.
    return shortLeg != null ? approvedQuantitySupplier.get(shortLeg.getInstrument().getCusip(), replaceOrder.getRefOrderId()).getQuantity() : 0;
  }

  private static boolean isQueuedOrderAccepted(OrderData order, RouteDestination destination) {
    return order.getStatus() == OrderStatus.QUEUED && destination.getStatus() == OrderStatus.ACCEPTED;
  }
}
