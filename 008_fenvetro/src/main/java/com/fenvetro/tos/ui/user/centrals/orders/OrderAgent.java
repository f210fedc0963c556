/*
 * Gives the UI a per-context entry point to the OrderCentral and a place to attach listeners for
 * its events. Each instance holds at most one change listener, one failure listener and one
 * preview listener, and its package-private fire methods forward events to them or drop the events
 * when none is set. Static helpers look up the OrderCentral from a ContextDescriptor on every call
 * and delegate to it. When no central is registered, actions do nothing, checks return false,
 * lookups return null and collection queries return immutable empty results. getAllEntities merges
 * the central's local entities with order book entries, and the local entry wins when the order id
 * matches.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.data.TradingEntity;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.tda.request.TDAOrdersPreview;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OrderAgent extends BaseAgent<OrderCentral> {

    /**
     * Each slot holds a single listener. Calling a setter replaces the previous listener, and
     * passing null turns the matching fire methods into no-ops.
     */
    private OrderChangeListener changeListener;
    private OrderFailureListener failureListener;
    private TDAOrdersPreviewListener tdaOrdersPreviewListener;

    public OrderAgent(ContextDescriptor cd) {
        super(cd, OrderCentral.KEY);
    }

    public void setUpdateListener(OrderChangeListener listener) {
        this.changeListener = listener;
    }

    public void setFailureListener(OrderFailureListener listener) {
        this.failureListener = listener;
    }

    public void setNgomsOrdersPreviewListener(TDAOrdersPreviewListener tdaOrdersPreviewListener) {
        this.tdaOrdersPreviewListener = tdaOrdersPreviewListener;
    }

    /**
     * Forwards the given id set unchanged to the change listener. When no listener is set, the
     * event is dropped.
     */
    void fireOrdersChanged(Set<Integer> aids) {
        if (changeListener != null)
            changeListener.ordersChanged(aids);
    }

    /**
     * Both preview fire methods use the same listener, so that one object sees either the loaded
     * result or the failure.
     */
    void fireTDAOrdersPreviewFailed(Throwable cause) {
        if (this.tdaOrdersPreviewListener != null) {
            this.tdaOrdersPreviewListener.tdaOrdersUnavailable(cause);
        }
    }

    void fireTDAOrdersPreviewLoaded(TDAOrdersPreview orders) {
        if (this.tdaOrdersPreviewListener != null) {
            this.tdaOrdersPreviewListener.tdaOrdersPreviewReady(orders);
        }
    }

    /**
     * Passes both flags through untouched. The same failureListener also receives strategy
     * failures and cancel-strategy failures from the two methods below.
     */
    void fireOrdersFailed(List<OrderData> orders, boolean force, boolean createProjectedStrategy) {
        if (failureListener != null)
            failureListener.ordersFailed(orders, force, createProjectedStrategy);
    }

    void fireStrategiesFailed(List<OrderStrategy> strategies, boolean force) {
        if (failureListener != null)
            failureListener.strategiesFailed(strategies, force);
    }

    void fireCancelStrategiesFailed(List<OrderStrategy> strategies) {
        if (failureListener != null)
            failureListener.cancelStrategiesFailed(strategies);
    }

    /**
     * Convenience overload that uses no force data, a fresh empty request builder, no strategy
     * creation and no share request. Only fireHideOET is chosen by the caller.
     */
    public static void sendOrders(ContextDescriptor cd, List<? extends OrderData> orders,
                                  boolean fireHideOET) {
        sendOrders(cd, orders, null, new PlaceOrdersRequest.Builder(), false, null, fireHideOET);
    }

    public static void sendOrders(ContextDescriptor cd, List<? extends OrderData> orders,
                                  ForceOrderData forceOrderData,
                                  PlaceOrdersRequest.Builder requestBuilder,
                                  boolean createStrategy,
                                  ShareOrderRequest shareOrderRequest,
                                  boolean fireHideOET) {
        // The central is fetched again on each call, so a send in a context without a registered
        // OrderCentral is silently dropped. The central takes its arguments in a different order,
        // with the builder and createStrategy ahead of forceOrderData.
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        if (central != null) {
            central.sendOrders(orders, requestBuilder, createStrategy, forceOrderData, shareOrderRequest, fireHideOET);
        }
    }

    public static void sendOrderStrategies(ContextDescriptor cd, List<? extends OrderStrategy> strategies) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        if (central != null)
            central.sendOrderStrategies(strategies);
    }

    public static void cancelOrderStrategies(ContextDescriptor cd, List<? extends OrderStrategy> strategies) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        if (central != null)
            central.cancelOrderStrategies(strategies);
    }

    /**
     * Returns null when no central is registered, so callers must null-check the result before
     * using it.
     */
    public static OrderData getOrderForAccount(ContextDescriptor cd, int aid, long oid) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central == null ? null : central.getOrderForAccount(aid, oid);
    }

    public static void cancelOrders(ContextDescriptor cd, Collection<? extends OrderData> orders, boolean fireHideOET) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        if (central != null) {
            central.cancelOrders(orders, fireHideOET);
        }
    }

    /**
     * These permission checks default to false without a central, so the action is refused rather
     * than attempted.
     */
    public static boolean canCancelOrder(ContextDescriptor cd, OrderData order) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central != null && central.canCancelOrder(order);
    }

    public static boolean canCancelStrategy(ContextDescriptor cd, OrderStrategy strategy) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central != null && central.canCancelStrategy(strategy);
    }

    public static boolean isSelloutNonCancellableOrder(ContextDescriptor cd, OrderData order) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central != null && central.isSelloutNonCancellableOrder(order);
    }

    /**
     * Returns the central's valid orders for the account, keyed by order id. The fallback from
     * Collections.emptyMap() is immutable, so callers must not write to the returned map.
     */
    public static Map<Long, OrderData> getAllOrders(ContextDescriptor cd, int aid) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central == null ? Collections.emptyMap() :
                central.getValidOrders(aid);
    }

    public static Map<Long, OrderStrategy> getAllOrderStrategies(ContextDescriptor cd, int aid) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central == null ? Collections.emptyMap() :
                central.getValidOrderStrategies(aid);
    }

    /**
     * account must be non-null. Its id selects the central's local entries, and its order book
     * supplies the rest; the two are merged by getAllEntities.
     */
    public static Collection<OrderData> getAllOrders(ContextDescriptor cd, Account account) {
        Map<Long, OrderData> localStrategies = getAllOrders(cd, account.getAccountId());
        return getAllEntities(localStrategies, account.getOrderBook().getAllOrders());
    }

    public static Collection<OrderStrategy> getAllOrderStrategies(ContextDescriptor cd, Account account) {
        Map<Long, OrderStrategy> localStrategies = getAllOrderStrategies(cd, account.getAccountId());
        return getAllEntities(localStrategies, account.getOrderBook().getOrderStrategies());
    }

    /**
     * Example: local entries {5: A, 7: B} and order book [C with id 7, D with id 9] give A and B
     * in the map's iteration order, followed by D. C is dropped because id 7 is already held
     * locally.
     */
    public static <T extends TradingEntity> Collection<T> getAllEntities(
            final Map<Long, T> localEntities, final List<T> orderBookEntities) {
        // Starts from a new list holding the local values, so adding order book entries never
        // alters the caller's map.
        final Collection<T> entities = new ArrayList<>(localEntities.values());
        for (T orderBookEntity : orderBookEntities) {
            // An order book entry is skipped only when its order id is already a key in the local
            // map. Repeated ids within the order book list are all kept.
            if (!localEntities.containsKey(orderBookEntity.getOrderId())) {
                entities.add(orderBookEntity);
            }
        }
        return entities;
    }

    public static OrderData getOrder(ContextDescriptor cd, long oid) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central == null ? null : central.getOrder(oid);
    }

    public static OrderData getOrderByRefId(ContextDescriptor cd, long reforid) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central == null ? null : central.getOrderByRefId(reforid);
    }

    public static OrderData getOrderByExternalOrderId(ContextDescriptor cd, long reforid) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central == null ? null : central.getOrderByExternalOrderId(reforid);
    }

    public static boolean isCanReplaceOrder(ContextDescriptor cd, OrderData order) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central != null && central.canReplaceOrder(order);
    }

    /**
     * The three overloads differ only in the filter they pass on: none, a set of OrderTTL values,
     * or a sell flag. Each returns an immutable empty list when there is no central.
     */
    public static Collection<OrderData> getFilteredOrders(ContextDescriptor cd, int accountId) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central == null ? Collections.emptyList() : central.getFilteredOrders(accountId);
    }

    public static Collection<OrderData> getFilteredOrders(ContextDescriptor cd, int accountId, Set<OrderTTL> filter) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central == null ? Collections.emptyList() : central.getFilteredOrders(accountId, filter);
    }

    public static Collection<OrderData> getFilteredOrders(ContextDescriptor cd, int accountId, boolean isSell) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central == null ? Collections.emptyList() : central.getFilteredOrders(accountId, isSell);
    }

    /**
     * The cancelFiltered overloads mirror those filters and add one by symbol. Without a central
     * nothing is cancelled and no error is raised.
     */
    public static void cancelFiltered(ContextDescriptor cd, int accountId, Set<OrderTTL> filter, boolean fireHideOET) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        if (central != null)
            central.cancelFiltered(accountId, filter, fireHideOET);
    }

    public static void cancelFiltered(ContextDescriptor cd, int accountId, boolean isSell, boolean fireHideOET) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        if (central != null)
            central.cancelFiltered(accountId, isSell, fireHideOET);
    }

    public static void cancelFiltered(ContextDescriptor cd, int accountId, String symbol, boolean fireHideOET) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        if (central != null)
            central.cancelFiltered(accountId, symbol, fireHideOET);
    }

    /**
     * trades is read only when a central exists, so a null list fails only in that case.
     */
    public static void allocateTrades(ContextDescriptor cd, List<ExecutionData> trades, Map<AccountKey, Number> allocationMap) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        if (central != null) {
            // Sized to the input and filled with a new ExecutionData built from each trade. The
            // central therefore receives its own list and its own objects rather than the
            // caller's.
            List<ExecutionData> executionsReports = new ArrayList<>(trades.size());
            for (ExecutionData trade : trades)
                executionsReports.add(new ExecutionData(trade));
            central.allocateTrades(executionsReports, allocationMap);
        }
    }

    @NotNull
    public static Map<Long, OrderData> getPredictedOrders(ContextDescriptor cd, int aid) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central != null ? central.getPredictedOrders(aid) : Collections.emptyMap();
    }

    /**
     * A no-op without a central, so callers cannot tell whether a removal took place.
     */
    public static void removeProjectedStrategyOrder(ContextDescriptor cd, int aid, long oid) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        if (central != null) {
            central.removeProjectedStrategyOrder(aid, oid);
        }
    }

    /**
     * The fallback set is immutable and empty, so callers must not add to it.
     */
    public static Set<Long> getProjectedStrategyOrders(ContextDescriptor cd, int aid) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central != null ? central.getProjectedStrategyOrders(aid) : Collections.emptySet();
    }

    /**
     * Returns an immutable empty list without a central. Otherwise it returns the central's
     * working strategies for the account.
     */
    public static List<OrderStrategy> getWorkingOrderStrategies(ContextDescriptor cd, int aid) {
        OrderCentral central = OrderCentral.KEY.getValue(cd);
        return central == null ? Collections.emptyList() : central.getWorkingOrderStrategies(aid);
    }

}
