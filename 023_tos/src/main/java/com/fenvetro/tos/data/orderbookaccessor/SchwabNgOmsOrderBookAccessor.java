/*
 * Narrows the NgOms cancelled-order view by leaving out orders that report themselves as NgOms
 * quantity-linked activated. The inherited getCancelledOrders passes the merged base-and-virtual
 * array here, so the filter covers the virtual copies too. All other views are inherited
 * unchanged.
 */
package com.fenvetro.tos.data.orderbookaccessor;

import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderBookCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchwabNgOmsOrderBookAccessor extends NgOmsOrderBookAccessor {
    private static final long serialVersionUID = 2394348507475153015L;

    SchwabNgOmsOrderBookAccessor(OrderBookEntity[] entities) {
        super(entities);
    }

    @Override
    void createCancelledOrders(OrderBookEntity[] entities) {
        List<OrderData> cancelled_orders = new ArrayList<OrderData>();
        for (OrderBookEntity entity : entities) {
            if (entity.getOrderBookCategory() == OrderBookCategory.CANCELLED)
                if (entity instanceof OrderData && !((OrderData) entity).isNgomsQuantityLinkedActivatedOrder())
                    cancelled_orders.add((OrderData) entity);
        }
        cancelled_orders = Collections.unmodifiableList(cancelled_orders);
        this.cancelled_orders = cancelled_orders;
    }
}
