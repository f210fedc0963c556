/*
 * Adds synthetic virtual orders to the working and cancelled order views of the default accessor.
 * For each NgOms order with linked quantity activated, it makes a cancelled, zero-quantity copy
 * stamped one time unit before the original. The base entities and these copies are merged by
 * OrderBook.combineAndSortEntities into a second cached array. Only the working and cancelled
 * getters read that merged array; every other view, and getVirtualOrder through the base map,
 * still reads the base array and the virtual list.
 */
package com.fenvetro.tos.data.orderbookaccessor;

import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.VirtualOrder;
import com.fenvetro.tos.enums.LinkedQuantityState;
import com.fenvetro.tos.enums.OrderStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NgOmsOrderBookAccessor  extends DefaultOrderBookAccessor {
    private static final long serialVersionUID = -5425064441535646477L;

    /**
     * Cached merge of the base array and the virtual entities; transient, so rebuilt after
     * deserialization.
     */
    transient
    OrderBookEntity[] ngOmsEntities;

    NgOmsOrderBookAccessor(OrderBookEntity[] entities) {
        super(entities);
    }

    @Override
    public List<OrderData> getWorkingOrders() {
        if (working_orders == null)
            createWorkingOrders(getNgOmsEntities());
        return working_orders;
    }

    @Override
    public List<OrderData> getCancelledOrders() {
        if (cancelled_orders == null)
            createCancelledOrders(getNgOmsEntities());
        return cancelled_orders;
    }

    /**
     * Scans the base array, since the inherited getVirtualEntities passes it here, and builds one
     * virtual order per matching NgOms order.
     */
    @Override
    void createVirtualEntities(OrderBookEntity[] entities) {
        List<OrderBookEntity> virtualEntities = new ArrayList<>();

        for (OrderBookEntity entity : entities) {
            if (!(entity instanceof OrderData)) {
                continue;
            }
            OrderData order = (OrderData)entity;
            if (order.isNgOms() && order.isLinkedQtyActivated()) {
                virtualEntities.add(createBaseActivatedVirtualOrder(order));
            }
        }

        virtualEntities = Collections.unmodifiableList(virtualEntities);
        this.virtualEntities = virtualEntities;
    }

    private OrderBookEntity[] getNgOmsEntities() {
        if (ngOmsEntities == null) {
            // Calls getVirtualEntities, so the virtual list is cached before the merge and reused
            // afterwards.
            List<OrderBookEntity> originalAndVirtual = OrderBook.combineAndSortEntities(Arrays.asList(entities), getVirtualEntities());
            ngOmsEntities = originalAndVirtual.toArray(new OrderBookEntity[originalAndVirtual.size()]);
        }
        return ngOmsEntities;
    }


    private static VirtualOrder createBaseActivatedVirtualOrder(OrderData order) {
        VirtualOrder virtualOrder = new VirtualOrder(order);
        // Example: an order with time 1000 gets a copy with time and close time 999, with no
        // working or filled quantity and status CANCELED.
        final long virtualTime = order.getTime() - 1;
        virtualOrder.setWorkingQuantity(0.);
        virtualOrder.setFilledQuantity(0.);
        virtualOrder.setStatus(OrderStatus.CANCELED);
        virtualOrder.setCloseTime(virtualTime);
        virtualOrder.setTime(virtualTime);
        virtualOrder.setLinkedQtyState(LinkedQuantityState.BASE_ACTIVATED);
        return virtualOrder;
    }
}
