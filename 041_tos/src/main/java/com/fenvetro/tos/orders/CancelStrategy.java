/*
 * Builds cancel orders for working orders, and finds which cancellable orders on one symbol are
 * not yet covered by a given cancel group. A cancel is an OrderData built on the working order's
 * id, carrying the account key and a cancel group id. The class holds no state and is used through
 * the single DEFAULT_STRATEGY instance.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderBookCategory;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CancelStrategy {
    public static final CancelStrategy DEFAULT_STRATEGY = new CancelStrategy();

    private CancelStrategy() { }

    public void createCancelAllWorkingOrders(List<OrderData> orders, Collection<OrderData> toCancelForAccount,
                                               Account account, UniqueIdProvider fakeOrderIdProvider, long placeTime) {
        long cancelGroupId = fakeOrderIdProvider.getUniqueId();
        for (OrderData order : toCancelForAccount) {
            // Orders that cannot be cancelled, or whose id is 0 or less, get no cancel.
            if (order.canBeCancelled() && order.getOrderId() > 0) {
                OrderData cancel = buildCancelOrder(order.getOrderId(), cancelGroupId, account, fakeOrderIdProvider);
                orders.add(cancel);
            }
        }
        // Stamps the group id on every entry of orders, including any the caller put there before
        // this call.
        for (OrderData order : orders) {
            order.setCancelGroupId(cancelGroupId);
        }
    }

    public OrderData buildCancelOrder(long workingOrderId, long cancelGroupId, Account account,
                                      UniqueIdProvider idProvider) {

        // With a null idProvider no new order id is assigned to the cancel.
        OrderData cancelOrder = new OrderData(workingOrderId);
        if (idProvider != null) {
            cancelOrder.setOrderId(idProvider.getUniqueId());
        }

        cancelOrder.setAccountKey(account.getAccountKey());
        cancelOrder.setCancelGroupId(cancelGroupId);
        return cancelOrder;
    }

    /**
     * Keeps, across all source collections, orders on symbol that can be cancelled, are not
     * allocation slaves and have at most one leg, then drops any referenced by a cancel in
     * cancelGroupId. For example, working order 7 plus a group-5 cancel referring to 7 yields
     * nothing when cancelGroupId is 5, but keeps order 7 when it is 6.
     */
    public Collection<OrderData> getNotCanceledOrdersByInstument(String symbol, long cancelGroupId, Collection<OrderData>... sourceOrders) {
        Map<Long, OrderData> result = new HashMap<>();
        LongSet canceled = new LongHashSet();

        for (Collection<OrderData> orders : sourceOrders) {
            for (OrderData order : orders) {
                if (!result.containsKey(order.getOrderId()) && isValidOrder(order)) {
                    if (order.isCancel()) {
                        if (order.getCancelGroupId() == cancelGroupId) {
                            canceled.add(order.getRefOrderId());
                        }
                    } else if (symbol.equals(order.getSymbol())) {
                        if (order.canBeCancelled() && !OrderData.isAllocationSlaveOrder(order) && order.getLegsCount() <= 1) {
                            result.put(order.getOrderId(), order);
                        }
                    }
                }
            }
        }
        result.keySet().removeAll(canceled);
        return result.values();
    }

    /**
     * INVALID-category and CONVERSION orders are skipped whether they are cancels or working
     * orders.
     */
    private static boolean isValidOrder(OrderData order) {
        return order.getOrderBookCategory() != OrderBookCategory.INVALID &&
                order.getType() != OrderType.CONVERSION;
    }

}
