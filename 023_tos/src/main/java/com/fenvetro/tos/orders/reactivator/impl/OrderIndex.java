/*
 * Builds lookup tables over a set of orders so later checks can ask, by order id, whether a cancel
 * or replace refers to it. Orders go in through index or either indexAll. Cancels are filed under
 * their referenced order id in flag sets, by tag and by cancel group. Replaces keep only the
 * newest one per referenced id. Queries reflect only what was indexed before them, since nothing
 * is removed, and the class is not thread safe.
 */
package com.fenvetro.tos.orders.reactivator.impl;

import com.fenvetro.tos.accounts.ILockedAccounts;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongMap;
import com.fenvetro.util.LongSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class OrderIndex {
    private final LongSet hasActiveCancels = new LongHashSet();
    private final LongSet hasSuccessfulCancels = new LongHashSet();
    private final LongSet hasPlainCancels = new LongHashSet();
    private final LongSet hasWorkingPlainCancels = new LongHashSet();

    /**
     * These three maps are created lazily on first use, so each query checks for null and then
     * answers with an empty or default result.
     */
    private Map<String, LongSet> cancelTagToRefId;
    private LongMap<OrderData> refIdToLastReplace;
    private LongMap<LongSet> cancelGroupsMap;

    public void indexAll(ILockedAccounts accounts) {
        for (long orderId : accounts.getAllOrderIds()) {
            index(accounts.getUpdatedOrder(orderId));
        }
    }

    public OrderIndex indexAll(Collection<OrderData> orders) {
        for (OrderData order : orders) {
            index(order);
        }
        return this;
    }

    public OrderIndex index(OrderData order) {
        if (order.isCancel()) {
            if (order.getStatus().isActive()) {
                hasActiveCancels.add(order.getRefOrderId());
            }

            if (order.getStatus() == OrderStatus.CANCEL_SUCCESS) {
                hasSuccessfulCancels.add(order.getRefOrderId());
            }

            // A cancel without instructions counts as plain. If it is also not triggered by
            // another order (trigger id 0) and not final, it is still working.
            if (!order.hasInstructions()) {
                hasPlainCancels.add(order.getRefOrderId());
            }

            if (!order.hasInstructions() && order.getTriggerOrderId() == 0 && !order.isFinal()) {
                hasWorkingPlainCancels.add(order.getRefOrderId());
            }

            if (order.getTag() != null) {
                putCancelByTag(order);
            }

            if (order.getCancelGroupId() != 0) {
                putCancelByCancelGroup(order);
            }
        }
        if (order.isReplace()) {
            putReplace(order);
        }
        return this;
    }

    public boolean hasActiveOrSuccesfulCancel(OrderData order) {
        return hasActiveCancels.contains(order.getOrderId()) ||
                hasSuccessfulCancels.contains(order.getOrderId());
    }

    public boolean hasWorkingPlainCancel(long orderId) {
        return hasWorkingPlainCancels.contains(orderId);
    }

    public boolean hasPlainCancel(OrderData order) {
        return hasPlainCancel(order.getOrderId());
    }

    public boolean hasPlainCancel(long orderId) {
        return hasPlainCancels.contains(orderId);
    }

    public boolean hasCancelWithTag(OrderData order, String tag) {
        if (tag == null) {
            throw new IllegalArgumentException("no indexing by null tag");
        }

        if (cancelTagToRefId == null) {
            return false;
        }
        LongSet tagCancels = cancelTagToRefId.get(tag);
        return tagCancels != null && tagCancels.contains(order.getOrderId());
    }

    public OrderData getLastReplace(OrderData order) {
        if (refIdToLastReplace == null) {
            return order;
        }
        // Looked up by root order id, while putReplace stores by referenced id, so a hit needs the
        // replace's referenced id to equal this order's root id.
        OrderData lastReplace = refIdToLastReplace.get(order.getRootOrderId());
        return lastReplace == null ? order : lastReplace;
    }

    public Set<Long> getCancelGroup(long cancelGroupId) {
        if (cancelGroupsMap == null) {
            return Collections.emptySet();
        }
        Set<Long> cancelGroup = cancelGroupsMap.get(cancelGroupId);
        // The stored set is returned directly, so callers see later additions to the group.
        return cancelGroup == null ? Collections.emptySet() : cancelGroup;
    }

    private void putCancelByTag(OrderData order) {
        if (cancelTagToRefId == null) {
            cancelTagToRefId = new HashMap<>();
        }
        LongSet tagCancels = cancelTagToRefId.computeIfAbsent(order.getTag(), key -> new LongHashSet());
        tagCancels.add(order.getRefOrderId());
    }

    private void putCancelByCancelGroup(OrderData order) {
        if (cancelGroupsMap == null) {
            cancelGroupsMap = new LongHashMap<>();
        }
        LongSet cancelGroup = cancelGroupsMap.computeIfAbsent(order.getCancelGroupId(), key -> new LongHashSet());
        // Groups collect the cancel orders' own ids, unlike the other tables, which key on the
        // referenced order id.
        cancelGroup.add(order.getOrderId());
    }

    private void putReplace(OrderData order) {
        if (refIdToLastReplace == null) {
            refIdToLastReplace = new LongHashMap<>();
        }

        OrderData lastOrder = refIdToLastReplace.get(order.getRefOrderId());
        // Only a newer replace overwrites, so the order of indexing does not change the result.
        if (lastOrder == null || isNewer(order, lastOrder)) {
            refIdToLastReplace.put(order.getRefOrderId(), order);
        }
    }

    /**
     * Newer means a later time, and on equal times the higher order id wins: two replaces at time
     * 100 with ids 7 and 9 keep 9.
     */
    private static boolean isNewer(OrderData order, OrderData lastOrder) {
        if (order.getTime() > lastOrder.getTime()) {
            return true;
        }
        if (order.getTime() == lastOrder.getTime()) {
            return order.getOrderId() > lastOrder.getOrderId();
        }
        return false;
    }
}
