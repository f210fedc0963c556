/*
 * Routing for short-sell orders, for untriggered orders or by adjusting a given destination.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.data.OrderData;

public interface ShortSellRouter {
    RouteDestination tryRouteUntriggeredOrder(OrderData order, long time);

    RouteDestination tryRouteOrder(OrderData order, RouteDestination destination, long time);
}
