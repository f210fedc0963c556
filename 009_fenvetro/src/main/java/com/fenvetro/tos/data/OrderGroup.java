/*
 * Bundles a list of orders with the marker that identifies their grouping and an optional
 * template. The two-argument constructor leaves the template null, so getOrderGroupTemplate can
 * return null. The list is stored as passed, with no copy.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Contains orders grouped by something (instruments, order-groups, etc...)
 */
public class OrderGroup {

    /**
     * Special order group which is used for cases when no order data is present
     */
    public static final OrderGroup EMPTY = new OrderGroup(null, Collections.<OrderData>emptyList());

    private final OrderGroupTemplate orderGroupTemplate;
    /**
     * Null in EMPTY, so code that reads the marker of a group which may be empty must handle null.
     */
    private final OrderGroupMarker marker;
    private final List<? extends OrderData> orders;

    public OrderGroup(OrderGroupMarker marker, List<? extends OrderData> orders) {
        this(marker, orders, null);
    }

    public OrderGroup(OrderGroupMarker marker, List<? extends OrderData> orders,
                      OrderGroupTemplate orderGroupTemplate) {
        this.marker = marker;
        this.orders = orders;
        this.orderGroupTemplate = orderGroupTemplate;
    }

    public OrderGroupMarker getMarker() {
        return marker;
    }

    public List<? extends OrderData> getOrders() {
        return orders;
    }

    @Nullable
    public OrderGroupTemplate getOrderGroupTemplate() {
        return orderGroupTemplate;
    }
}
