/*
 * Gives reactivation handlers factory methods for deferred ReactivationActivity steps, along with
 * read access to the state of one reactivation. That state covers action and real time, the order
 * index, the locked accounts, the validator queue, and current orders and strategies. The factory
 * methods only build activities. Their effects, such as status changes, routing and new orders,
 * happen when an activity is executed with an OrderReactivator and a PlaceNewOrdersDependency.
 * onOrderInserted lets the context keep its order index in step with inserts.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.impl.OrderIndex;
import com.fenvetro.tos.orders.strategy.roller.StrategyIndex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public interface ReactivationContext {
    ReactivationActivity activateWaitCondOrder(OrderData order);

    ReactivationActivity activateWaitStopOrder(OrderData order);

    ReactivationActivity activateWaitTrgOrders(OrderData order);

    ReactivationActivity changeOrderRouting(OrderData order);

    ReactivationActivity changeOrderStatus(long orderId, OrderStatus newStatus,
                                           String newComments);

    default ReactivationActivity changeStrategyStatus(long strategyId, OrderStatus newStatus) {
        // Passes null as the comments.
        return changeStrategyStatus(strategyId, newStatus, null);
    }

    ReactivationActivity changeStrategyStatus(long strategyId, OrderStatus newStatus,
                                              String newComments);
    ReactivationActivity checkOrderByRerouting(OrderData order);

    default ReactivationActivity placeNewOrders(OrderData newOrder) {
        // Rejects a null order at once, so the failure appears where the activity is built rather
        // than when it runs.
        Objects.requireNonNull(newOrder);
        // A single new order is always placed with pendingValidation set to true.
        return placeNewOrders(Collections.singletonList(newOrder), true);
    }

    ReactivationActivity placeNewOrders(List<OrderData> newOrders, boolean pendingValidation);

    ReactivationActivity placeNewStrategy(OrderStrategy newStrategy);

    long getActionTime();

    long getRealTime();

    OrderIndex getOrderIndex();

    ILockedAccounts getLockedAccounts();

    PendingOrdersValidatorQueue getValidatorQueue();

    public long[] getAllOrderIds();

    OrderData getUpdatedOrder(long orderId);

    public StrategyIndex getStrategyIndex();

    public long[] getAllStrategyIds();

    public OrderStrategy getUpdatedStrategy(long strategyId);
    void onOrderInserted(OrderData order);
}
