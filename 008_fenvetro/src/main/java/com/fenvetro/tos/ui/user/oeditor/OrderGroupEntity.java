/*
 * OrderGroup whose orders are OrderDataNode objects and which carries a lock flag. All
 * constructors chain to the last one. An omitted template or marker becomes null, and an omitted
 * lock flag becomes true. The orders are copied into a new ArrayList, so later changes to the
 * caller's collection do not reach the group.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Extends functionality of {@link OrderGroup} by {@link #isLocked}. This is flag indicating is group bulk editing
 * lockable.
 *
 * @see OrderGroup
 */
public class OrderGroupEntity extends OrderGroup {
    /**
     * One shared instance with no marker, no template and no orders, marked locked.
     */
    public static final OrderGroupEntity EMPTY = new OrderGroupEntity(Collections.emptyList());
    private final boolean isLocked;

    public OrderGroupEntity(Collection<OrderDataNode> orders) {
        this(null, orders);
    }

    public OrderGroupEntity(OrderGroupMarker marker, Collection<OrderDataNode> orders) {
        this(marker, orders, true);
    }

    public OrderGroupEntity(
        OrderGroupTemplate orderGroupTemplate,
        OrderGroupMarker marker,
        Collection<OrderDataNode> orders
    ) {
        this(orderGroupTemplate, marker, orders, true);
    }

    public OrderGroupEntity(OrderGroupMarker marker, Collection<OrderDataNode> orders, boolean isLocked) {
        this(null, marker, orders, isLocked);
    }

    public OrderGroupEntity(
        OrderGroupTemplate orderGroupTemplate,
        OrderGroupMarker marker,
        Collection<OrderDataNode> orders,
        boolean isLocked
    ) {
        // Copying here also means any Collection type, such as a Set, is accepted and stored as a
        // list.
        super(marker, new ArrayList<>(orders), orderGroupTemplate);
        this.isLocked = isLocked;
    }

    public boolean isLocked() {
        return isLocked;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<OrderDataNode> getOrders() {
        // The unchecked cast relies on the constructors having passed only OrderDataNode elements
        // to the superclass.
        return (List<OrderDataNode>) super.getOrders();
    }

    @NonNls
    @Override
    public String toString() {
        // Prints only the order count, not the orders themselves.
        return "OrderGroup{marker=" + getMarker() + ", isLocked=" + isLocked + ", orders.size()=" + getOrders().size() + "}";
    }
}
