/*
 * Per-pass lookup over locked accounts that lazily builds and memoizes, per strategy id, the
 * strategy's updated orders and the ids of orders those orders cancel. Orders are found by
 * scanning every order id in the locked accounts once per strategy, so later calls on the same
 * index reuse the lists, and one action time picks the trading day. Referring strategies come from
 * a full scan of updated strategies, and the external order lookup may unlink a strategy from its
 * external order as a side effect.
 */
package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.TradingTiming;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.List;

public class StrategyIndex {

    private final ILockedAccounts lockedAccounts;
    /**
     * Timestamp whose trading day bounds the rejected-order check.
     */
    private final long actionTime;
    /**
     * The caches are created on first use and keyed by strategy id.
     */
    private LongHashMap<List<OrderData>> ordersByStrategy;
    private LongHashMap<LongHashSet> hasCancelByStrategy;
    private LongHashMap<List<OrderStrategy>> referrersByStrategy;

    public StrategyIndex(ILockedAccounts lockedAccounts, long actionTime) {
        this.lockedAccounts = lockedAccounts;
        this.actionTime = actionTime;
    }

    public Account getAccount(int accountId)
    {
        return lockedAccounts.getLockedAccount(accountId);
    }

    public List<OrderData> getUpdatedOrders(OrderStrategy strategy) {
        return getUpdatedOrderByStrategyId(strategy.getStrategyId());
    }

    public boolean hasNgOmsOrder(OrderStrategy strategy) {
        // A nonzero external order id counts even when the locked accounts report no such order.
        return strategy.getExternalOrderId() != 0 ||
                lockedAccounts.hasNgOmsOrder(strategy.getStrategyId());
    }

    private List<OrderData> getUpdatedOrderByStrategyId(long strategyId) {
        if (ordersByStrategy == null) {
            ordersByStrategy = new LongHashMap<>();
        }
        List<OrderData> orders = ordersByStrategy.get(strategyId);
        // An empty list is cached too, so a strategy with no orders is not rescanned.
        if (orders == null) {
            orders = new ArrayList<>(0);
            for (long orderId : lockedAccounts.getAllOrderIds()) {
                OrderData updatedOrder = lockedAccounts.getUpdatedOrder(orderId);
                if (strategyId == updatedOrder.getStrategyId()) {
                    orders.add(updatedOrder);
                }
            }
            ordersByStrategy.put(strategyId, orders);
        }
        return orders;
    }
    public OrderData getUpdatedOrderforStrategy(OrderStrategy strategy) {

        OrderData ngOmsOrder = null;
        // When the locked accounts already report an order for the strategy, null is returned
        // without a lookup.
        if (!lockedAccounts.hasNgOmsOrder(strategy.getStrategyId())) {

            if (strategy.getExternalOrderId() == 0)
                return null;

            long strategyId = strategy.getStrategyId();
            long externalOrderId = strategy.getExternalOrderId();
            if (externalOrderId == 0L)
                return null;

            Account account = lockedAccounts.getLockedAccount(strategy.getAccountId());
            // Matches on external order id in the account's order book, and any match is taken if
            // several share the id.
            ngOmsOrder = account.getOrderBook().getAllOrders().stream()
                    .filter(order -> order.getExternalOrderId() == externalOrderId)
                    .findAny()
                    .orElse(null);
            // Unlink the external order when it is gone or completed without a fill
            if (ngOmsOrder == null || (ngOmsOrder.getStatus().isNgOMSComplete() && ngOmsOrder.getStatus() != OrderStatus.FILLED)) {
                // Passes 0 as the external order id for this strategy, and the order found is
                // still returned.
                lockedAccounts.updateStrategy(strategyId, 0);
            }
        }
        return ngOmsOrder;
    }

    public boolean hasCancelForOrder(OrderStrategy strategy, OrderData order) {
        if (hasCancelByStrategy == null) {
            hasCancelByStrategy = new LongHashMap<>();
        }
        LongHashSet haveCancel = hasCancelByStrategy.get(strategy.getStrategyId());
        if (haveCancel == null) {
            // Builds the set of referenced order ids from the strategy's cancel orders, so the
            // check becomes a set lookup.
            List<OrderData> updatedOrders = getUpdatedOrders(strategy);
            haveCancel = new LongHashSet(updatedOrders.size());
            for (OrderData updatedOrder : updatedOrders) {
                if (updatedOrder.isCancel()) {
                    haveCancel.add(updatedOrder.getRefOrderId());
                }
            }
            hasCancelByStrategy.put(strategy.getStrategyId(), haveCancel);
        }
        return haveCancel.contains(order.getOrderId());
    }

    public List<OrderStrategy> getReferringStrategies(OrderStrategy strategy) {
        if (referrersByStrategy == null) {
            referrersByStrategy = new LongHashMap<>();
        }
        List<OrderStrategy> referrers = referrersByStrategy.get(strategy.getStrategyId());
        if (referrers == null) {
            referrers = new ArrayList<>(0);
            for (long strategyId : lockedAccounts.getAllStrategyIds()) {
                OrderStrategy updatedStrategy = lockedAccounts.getUpdatedStrategy(strategyId);
                if (updatedStrategy.getRefStrategyId() == strategy.getStrategyId()) {
                    referrers.add(updatedStrategy);
                }
            }
        }
        return referrers;
    }

    public boolean hasTodayRejectedOrder(CCRollingStrategy strategy) {
        // The day is chosen by the index's action time, not the current clock.
        Timing.Day day = TradingTiming.TIMING.getByTime(actionTime);
        List<OrderData> updatedOrders = getUpdatedOrders(strategy);
        for (OrderData updatedOrder : updatedOrders) {
            // Only orders timed at or after that day's start count.
            if (day.day_start <= updatedOrder.getTime() && updatedOrder.getStatus() == OrderStatus.REJECTED) {
                return true;
            }
        }
        return false;
    }
}
