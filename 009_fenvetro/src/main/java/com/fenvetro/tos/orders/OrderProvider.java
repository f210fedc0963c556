package com.fenvetro.tos.orders;

import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.OrderData;

/**
 * Provides order data by order id.
 */
public interface OrderProvider {
    /**
     * A missing order is declared to be reported through OrderNotFoundException, which callers
     * must handle.
     */
    OrderData getOrderData(long orderId) throws OrderNotFoundException;
}
