/*
 * Implements ReactivationContext over one set of locked accounts and fixed action and real times.
 * The constructor indexes every order in the locked accounts, and onOrderInserted adds later
 * orders to that index. Each factory method returns a lambda that captures this context and calls
 * back into the OrderReactivator it is run with. Routing and status changes are applied only when
 * the lambda runs. The order and strategy id arrays are loaded on first request and then reused,
 * so ids inserted after that first call are not in them.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.LinkedQuantityState;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.impl.OrderIndex;
import com.fenvetro.tos.orders.strategy.roller.StrategyIndex;

import java.util.List;

public class ReactivationContextImpl implements ReactivationContext {
    private final ILockedAccounts lockedAccounts;
    private final PendingOrdersValidatorQueue validatorQueue;
    private final OrderIndex orderIndex;
    private final long actionTime;
    private final long realTime;
    /**
     * Null until getAllOrderIds is first called, then fixed for this context.
     */
    private long[] allOrderIds;
    private long[] allStrategyIds;

    public ReactivationContextImpl(ILockedAccounts lockedAccounts,
                             PendingOrdersValidatorQueue validatorQueue,
                             long actionTime, long realTime) {
        this.lockedAccounts = lockedAccounts;
        this.validatorQueue = validatorQueue;
        this.actionTime = actionTime;
        this.realTime = realTime;
        this.orderIndex = new OrderIndex();
        // The index covers orders present at construction; onOrderInserted must be called for
        // orders inserted later.
        this.orderIndex.indexAll(lockedAccounts);
    }

    @Override
    public ReactivationActivity activateWaitCondOrder(OrderData order) {
        return (placeNewOrdersDependency, reactivator) -> {
            // The order is first tried through activateWaitStopOrder and becomes an accepted order
            // only if that reports no success. Either way the activity reports a change.
            boolean success = reactivator.activateWaitStopOrder(order, this);
            if (!success) {
                reactivator.activateAcceptedOrder(placeNewOrdersDependency, order, this);
            }
            return true;
        };
    }

    @Override
    public ReactivationActivity activateWaitStopOrder(OrderData order) {
        return (placeNewOrdersDependency, reactivator) -> {
            reactivator.activateAcceptedOrder(placeNewOrdersDependency, order, this);
            return true;
        };
    }

    @Override
    public ReactivationActivity activateWaitTrgOrders(OrderData order) {
        return (placeNewOrdersDependency, reactivator) -> {
            // Returns false, and skips accepting the order, when any activation succeeds or the
            // linked state is BASE_ACTIVATED, unless the linked state is ACTIVATED. The checks
            // short-circuit, so after one activation succeeds the later ones are not tried. For
            // example, if activateWaitCondOrder succeeds and the state is not ACTIVATED, the
            // result is false. With state ACTIVATED the attempts still run, and the order is then
            // also accepted.
            if ((reactivator.activateWaitCondOrder(order, this) ||
                reactivator.activateWaitStopOrder(order, this) ||
                reactivator.activateCancelGroupOrder(order, this) ||
                order.getLinkedQtyState() == LinkedQuantityState.BASE_ACTIVATED) &&
                order.getLinkedQtyState() != LinkedQuantityState.ACTIVATED) {
                return false;
            }
            reactivator.activateAcceptedOrder(placeNewOrdersDependency, order, this);
            return true;
        };
    }

    @Override
    public ReactivationActivity changeOrderRouting(OrderData order) {
        return (placeNewOrdersDependency, reactivator) ->  {
            RouteDestination destination = reactivator.getRouteDestination(order, this);
            // The short-sell router may replace or adjust the normally resolved destination before
            // the change check.
            destination = tryRouteToReview(destination, reactivator, order);
            // The routing trail is recorded and the destination applied only when it differs from
            // the order's current routing. Otherwise the activity reports no change.
            if (destination.isChanged(order)) {
                lockedAccounts.addRoutingTrail(order.getOrderId(), destination.getRouteTrail());
                reactivator.applyRouteDestination(order, destination, actionTime);
                return true;
            } else {
                return false;
            }
        };
    }

    private RouteDestination tryRouteToReview(RouteDestination destination,
                                                     OrderReactivator reactivator,
                                                     OrderData order) {
        Account account = lockedAccounts.getLockedAccount(order.getAccountId());
        // A new router is created on each call, for the clearing firm of the order's account.
        ShortSellRouter router = reactivator.createShortSellRouter(lockedAccounts, account.getClearingFirm());
        return router.tryRouteOrder(order, destination, actionTime);
    }

    @Override
    public ReactivationActivity changeOrderStatus(long orderId, OrderStatus newStatus,
                                                  String newComments) {
        return (placeNewOrdersDependency, reactivator) -> {
            // newComments is set on the order returned by the status change exactly as given, null
            // included.
            reactivator.changeOrderStatus(this, orderId, newStatus).setComments(newComments);
            return true;
        };
    }

    @Override
    public ReactivationActivity changeStrategyStatus(long strategyId, OrderStatus newStatus,
                                                     String newComments) {
        return (placeNewOrdersDependency, reactivator) -> {
            reactivator.changeStrategyStatus(strategyId, newStatus, newComments, this);
            return true;
        };
    }

    @Override
    public ReactivationActivity checkOrderByRerouting(OrderData order) {
        return (ignored, reactivator) -> {
            RouteDestination destination = reactivator.getRouteDestination(order, this);
            // Only a rerouting result that both changes the order and rejects it is applied; any
            // other destination is ignored.
            if (destination.isChanged(order) && destination.getStatus() == OrderStatus.REJECTED) {
                lockedAccounts.addRoutingTrail(order.getOrderId(), destination.getRouteTrail());
                reactivator.applyRouteDestination(order, destination, actionTime);
                return true;
            } else {
                return false;
            }
        };
    }

    @Override
    public ReactivationActivity placeNewOrders(List<OrderData> newOrders, boolean pendingValidation) {
        return (placeNewOrdersDependency, reactivator) -> {
            reactivator.placeNewOrders(placeNewOrdersDependency, newOrders, this, pendingValidation);
            return true;
        };
    }

    @Override
    public ReactivationActivity placeNewStrategy(OrderStrategy newStrategy) {
        return (ignored, reactivator) -> {
            // The strategy gets a new ticket id and the action time. A replace strategy starts as
            // PENDING_REPLACE and any other as WAIT_TRG, and it is then inserted into the locked
            // accounts.
            newStrategy.setStrategyId(reactivator.getUniqueTicketId());
            newStrategy.setTime(actionTime);
            newStrategy.setStatus(newStrategy.isReplace() ? OrderStatus.PENDING_REPLACE : OrderStatus.WAIT_TRG);
            lockedAccounts.insertStrategy(newStrategy);
            return true;
        };
    }

    @Override
    public long getActionTime() {
        return actionTime;
    }

    @Override
    public long getRealTime() {
        return realTime;
    }

    @Override
    public OrderIndex getOrderIndex() {
        return orderIndex;
    }

    @Override
    public ILockedAccounts getLockedAccounts() {
        return lockedAccounts;
    }

    @Override
    public PendingOrdersValidatorQueue getValidatorQueue() {
        return validatorQueue;
    }

    @Override
    public long[] getAllOrderIds() {
        // The first call fixes the array, so orders inserted afterwards are missing from later
        // results.
        if (allOrderIds != null) {
            return allOrderIds;
        }
        allOrderIds = lockedAccounts.getAllOrderIds();
        return allOrderIds;
    }

    @Override
    public void onOrderInserted(OrderData order) {
        // Keeps orderIndex consistent with orders inserted after construction.
        orderIndex.index(order);
    }

    @Override
    public OrderData getUpdatedOrder(long orderId) {
        return lockedAccounts.getUpdatedOrder(orderId);
    }

    @Override
    public StrategyIndex getStrategyIndex() {
        // Builds a new StrategyIndex on every call, so it reflects the locked accounts at that
        // moment, unlike the cached id arrays.
        return new StrategyIndex(lockedAccounts, actionTime);
    }

    @Override
    public long[] getAllStrategyIds() {
        if (allStrategyIds != null) {
            return allStrategyIds;
        }
        allStrategyIds = lockedAccounts.getAllStrategyIds();
        return allStrategyIds;
    }

    @Override
    public OrderStrategy getUpdatedStrategy(long strategyId) {
        return lockedAccounts.getUpdatedStrategy(strategyId);
    }
}
