/*
 * Gives order-processing code a lock-and-edit view over one virtual account. Every account id maps
 * to the single account held by VirtualAccountModel, and orders are edited as copies rather than
 * in place. getUpdatedOrder makes a working copy on first access and remembers the model's
 * original, and insertOrder stages new orders. applyChangesAndGetChangedOrders then writes changed
 * state back onto the originals and adds the staged orders to the model. The strategy methods hold
 * no data and return null, empty results or nothing.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.UserWithPermissions;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.routing.OrderRouteInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Implementation of {@link ILockedAccounts} interface for virtual trading purposes.
 */
class LockedAccountsSurrogate implements ILockedAccounts {
    private final VirtualAccountModel accountModel;

    /**
     * Holds working copies keyed by order id, each created by the first getUpdatedOrder call for
     * that id. originalOrders holds, under the same ids, the model instances the copies came from.
     */
    private final Map<Long, OrderData> updatedOrders = new HashMap<>();
    private final Map<Long, OrderData> originalOrders = new HashMap<>();
    /**
     * Holds orders staged by insertOrder, which the model does not receive until
     * applyChangesAndGetChangedOrders runs. A second insert with the same id replaces the first.
     */
    private final Map<Long, OrderData> insertedOrders = new HashMap<>();

    LockedAccountsSurrogate(VirtualAccountModel accountModel) {
        this.accountModel = accountModel;
    }


    @Override
    public AccountIdentity getUpdatedAccountIdentity(int accountId) {
        return accountModel.getAccount().getIdentity();
    }

    @Override
    public AccountIdentity lockAccount(int accountId) {
        return getLockedAccount(accountId).getIdentity();
    }

    @Override
    public Collection<AccountIdentity> lockPmAccounts(int[] accountIds, UserWithPermissions passport) {
        return Arrays.stream(accountIds)
                .mapToObj(this::lockAccount).collect(Collectors.toSet());
    }

    @Override
    public Account getLockedAccount(int accountId) {
        return accountModel.getAccount();
    }


    @Override
    public Account getLockedPMAccount(int accountId) {
        return getLockedAccount(accountId);
    }

    @Override
    public OrderData getUpdatedOrder(long orderId) {
        // Lookup order is staged inserts first, then an existing working copy, and only then the
        // model. Repeated calls for one id therefore return the same copy and take just one
        // snapshot of the original.
        OrderData insertedOrder = insertedOrders.get(orderId);
        if (insertedOrder != null) {
            return insertedOrder;
        }
        OrderData updatedOrder = updatedOrders.get(orderId);
        if (updatedOrder != null) {
            return updatedOrder;
        }
        OrderData originalOrder = accountModel.getOrder(orderId);
        if (originalOrder == null) {
            // A missing order becomes an unchecked IllegalArgumentException with
            // OrderNotFoundException as its cause, because this method declares no checked
            // exception.
            throw new IllegalArgumentException(new OrderNotFoundException("Order #" + orderId + " not found"));
        }
        originalOrders.put(orderId, originalOrder);
        updatedOrder = new OrderData(originalOrder);
        updatedOrders.put(orderId, updatedOrder);
        return updatedOrder;
    }

    @Override
    public Collection<OrderData> getUpdatedOrders() {
        List<OrderData> list = new ArrayList<>();
        list.addAll(updatedOrders.values());
        list.addAll(insertedOrders.values());
        return list;
    }

    @Override
    public void insertOrder(OrderData order) {
        insertedOrders.put(order.getOrderId(), order);
    }

    @Override
    public List<OrderData> getInsertedOrders(int accountId) {
        return Collections.emptyList();
    }


    @Override
    public long[] getAllOrderIds() {
        Collection<OrderData> orders = accountModel.getAllOrders();
        long[] ids = new long[orders.size() + insertedOrders.size()];
        int i = 0;
        for (OrderData order : orders) {
            ids[i++] = order.getOrderId();
        }
        for (OrderData order : insertedOrders.values()) {
            ids[i++] = order.getOrderId();
        }
        return ids;
    }

    @Override
    public OrderData getLockedOrder(long orderId) {
        // This call is made for its side effect: it records the original in originalOrders, or
        // throws if the order is unknown. For an inserted order it returns early without recording
        // anything, so the result here is null.
        getUpdatedOrder(orderId);
        return originalOrders.get(orderId);
    }

    @Override
    public boolean isInsertedOrder(long orderId) {
        return insertedOrders.containsKey(orderId);
    }


    @Override
    public OrderStrategy getUpdatedStrategy(long strategyId) {
        return null;
    }

    @Override
    public Collection<OrderStrategy> getUpdatedStrategies() {
        return Collections.emptyList();
    }

    @Override
    public void insertStrategy(OrderStrategy strategy) {
    }

    @Override
    public void updateStrategy(long strategyId, long externalOrderId) {
    }

    @Override
    public boolean hasNgOmsOrder(long strategyId) {
        return false;
    }

    @Override
    public long[] getAllStrategyIds() {
        return new long[0];
    }

    @Override
    public OrderStrategy getLockedStrategy(long strategyId) {
        return null;
    }


    @Override
    public void setComments(long orderId, String comments) {
    }

    @Override
    public void setSubgroup(long orderId, PositionsSubgroup subgroup) {
    }

    @Override
    public void addRoutingTrail(long orderId, List<OrderRouteInfo> routeTrail) {
        // Do nothing
    }

    public List<OrderData> applyChangesAndGetChangedOrders() {
        List<OrderData> result = new ArrayList<>();

        // Apply changes
        for (OrderData updatedOrder : updatedOrders.values()) {
            OrderData originalOrder = originalOrders.get(updatedOrder.getOrderId());
            // Only copies whose state differs are written back, onto the model's own instance. The
            // returned list therefore holds model objects, not the copies.
            if (!updatedOrder.hasSameOrderState(originalOrder)) {
                originalOrder.applyOrderState(updatedOrder);
                result.add(originalOrder);
            }
        }
        for (OrderData insertedOrder : insertedOrders.values()) {
            accountModel.addOrder(insertedOrder);
            result.add(insertedOrder);
        }
        return result;
    }
}
