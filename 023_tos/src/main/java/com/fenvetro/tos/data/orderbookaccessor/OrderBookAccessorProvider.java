/*
 * Creates an order book accessor over a given array of entities.
 */
package com.fenvetro.tos.data.orderbookaccessor;

import com.fenvetro.tos.data.OrderBookEntity;

public interface OrderBookAccessorProvider {
    OrderBookAccessor getAccessor(OrderBookEntity[] entities);
}
