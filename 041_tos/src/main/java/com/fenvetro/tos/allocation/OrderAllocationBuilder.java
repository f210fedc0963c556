/*
 * Splits a list of orders across accounts. For each account with a nonzero share, it copies every
 * order, scales the copy to that share and sets the account. When a master account is given, it
 * first adds master copies, and their order ids become the allocation ids shared with the matching
 * account copies. The group marker runs on the master set and on each account set. updateOrders
 * then rescales each master to its accounts' total and attaches the resulting OrderAllocationGroup
 * to every order.
 */
package com.fenvetro.tos.allocation;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Class for building order allocation.
 */
public class OrderAllocationBuilder {
    public static final String MASTER_ORDER_TAG = "ALLOC";
    public static final String SLAVE_ORDER_TAG = "Read-only";

    /**
     * No instances; all members are static.
     */
    private OrderAllocationBuilder() {}

    /**
     * Method to build order allocation.
     * @param orders - list of orders to allocate
     * @param distribution - map with allocations distribution by account
     * @param groupMarker - group marker to mark orders
     * @param masterAccount - master order account if allocation should include master order
     * @return list with built orders
     */
    public static List<OrderData> buildAllocation(List<? extends OrderData> orders, Map<AccountKey, ? extends Number> distribution,
                                                  OrderGroupMarker groupMarker, AccountKey masterAccount) {
        // Returning here also guarantees that orders.get(0) below has an element.
        if (orders.isEmpty()) {
            return Collections.emptyList();
        }

        List<OrderData> result = new ArrayList<>();

        OrderGroupIdProvider idProvider = OrderGroupIdProvider.DEFAULT;

        List<OrderData> masterOrders = new ArrayList<>();
        // A null master account means no master orders, no allocation ids and no slave tags.
        boolean buildGroup = masterAccount != null;
        if (buildGroup) {
            AccountKey ak = AccountKey.createByKey(masterAccount);
            for (OrderData order : orders) {
                OrderData masterOrder = new OrderData(order);
                masterOrder.setAccountKey(ak);
                masterOrder.setTag(OrderTag.MASTER_ORDER_TAG.getTagString());
                masterOrders.add(masterOrder);
            }
            groupMarker.markOrders(masterOrders, idProvider);
            // Order ids are read after markOrders has run; the account copies take these ids by
            // index, which ties each master to its slaves.
            for (OrderData masterOrder : masterOrders) {
                masterOrder.setAllocOrderId(masterOrder.getOrderId());
            }
            result.addAll(masterOrders);
        }

        for (Map.Entry<AccountKey, ? extends Number> entry : distribution.entrySet()) {
            double quantity = entry.getValue().doubleValue();
            // An account whose share is 0 gets no orders.
            if (quantity == 0) {
                continue;
            }

            AccountKey ak = AccountKey.createByKey(entry.getKey());
            List<OrderData> accountOrders = new ArrayList<>();
            // Only the first order's sign is compared: with a first quantity of 100 and a share of
            // -50, signum gives 1.0 against -1.0, so changeSign is true for every copy in this
            // account.
            boolean changeSign = Math.signum(orders.get(0).getQuantity()) != Math.signum(quantity);
            for (int i = 0; i < orders.size(); i++) {
                OrderData order = new OrderData(orders.get(i));
                OrderAllocationUtil.scaleOrderQuantity(order, quantity, changeSign);
                order.setAccountKey(ak);
                // Resets the external id copied from the source order to 0.
                order.setExternalOrderId(0L);
                if (buildGroup) {
                    order.setAllocOrderId(masterOrders.get(i).getOrderId());
                    order.setTag(OrderTag.SLAVE_ORDER_TAG.getTagString());
                    order.setRefOrderId(0L);
                }

                accountOrders.add(order);
            }
            groupMarker.markOrders(accountOrders, idProvider);
            result.addAll(accountOrders);
        }
        updateOrders(result);
        return result;
    }

    public static void updateOrders(Collection<? extends OrderData> orders) {
        // Orders are grouped by allocation id; with no groups, nothing is changed.
        LongMap<LongMap<OrderData>> ordersByGroup = OrderAllocationUtil.findGroups(orders);
        if (ordersByGroup.isEmpty())
            return;

        LongMap<OrderAllocationGroup> groups = new LongHashMap<>();
        for (OrderData order : orders) {
            if (OrderData.isAllocationMasterOrder(order)) {
                LongMap<OrderData> groupOrders = ordersByGroup.get(order.getAllocOrderId());
                // The master is rescaled from the sum of its group's non-master quantities; slaves
                // of 30 and 70 pass 100 to scaleQuantity.
                order.scaleQuantity(getGroupQty(groupOrders.values()));
                OrderAllocationGroup group = OrderAllocationGroup.createGroup(order, groupOrders.values());
                groups.put(order.getAllocOrderId(), group);
            }
        }

        // A second pass, so every order, master or not, receives the group built for its
        // allocation id.
        for (OrderData order : orders) {
            order.setAllocationGroup(groups.get(order.getAllocOrderId()));
        }
    }

    /**
     * Sums signed quantities, so opposite signs offset each other: 50 and -20 give 30.
     */
    private static double getGroupQty(Collection<OrderData> orders) {
        double qty = 0.0;
        for (OrderData order : orders) {
            if (!OrderData.isAllocationMasterOrder(order)) {
                qty += order.getQuantity();
            }
        }
        return qty;
    }
}
