/*
 * Bundles the routing rule, routing, exchange and order status chosen for an order into one
 * object; every field is final and set only by the constructor, which accepts nulls without
 * checks, and the getters return the stored references unchanged.
 */
package com.fenvetro.tos.routing;

import com.fenvetro.tos.data.routing.RoutingRule;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.Routing;

public class OrderRouteInfo {

    private final RoutingRule routingRule;
    private final Routing routing;
    private final Exchange exchange;
    private final OrderStatus status;

    public OrderRouteInfo(RoutingRule routingRule, Routing routing, Exchange exchange, OrderStatus status) {
        this.routingRule = routingRule;
        this.routing = routing;
        this.exchange = exchange;
        this.status = status;
    }

    public RoutingRule getRoutingRule() {
        return routingRule;
    }

    public Routing getRouting() {
        return routing;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public OrderStatus getStatus() {
        return status;
    }
}
