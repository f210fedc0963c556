/*
 * Holds where an order should go, namely its routing, exchange, status and reason. It starts from
 * the order's own values and is changed through chainable setters and the reject, toReview and
 * fromReview shortcuts. isChanged compares the result with the order to see whether the route
 * moved. storeRouteTrailItem snapshots the current routing, exchange and status together with the
 * rule that produced them, building a trail of steps.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.routing.RoutingRule;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.routing.OrderRouteInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteDestination {
    private Routing routing;
    private OrderStatus status;
    private Exchange exchange;
    private String reason;
    /**
     * Starts as the shared immutable empty list, which would throw on add. It is swapped for a
     * fresh ArrayList on the first stored item, so destinations that record no trail allocate
     * nothing.
     */
    private List<OrderRouteInfo> routeTrail = Collections.emptyList();

    public RouteDestination(OrderData order) {
        routing = order.getRouting();
        status = order.getStatus();
        exchange = order.getExchange();
        reason = order.getComments();
    }

    public Routing getRouting() {
        return routing;
    }

    public RouteDestination setRouting(Routing routing) {
        this.routing = routing;
        return this;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public RouteDestination setStatus(OrderStatus status) {
        this.status = status;
        return this;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public RouteDestination setExchange(Exchange exchange) {
        this.exchange = exchange;
        return this;
    }

    public String getReason() {
        return reason;
    }

    public RouteDestination setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public boolean isChanged(OrderData order) {
        // The reason is not compared, so a changed comment alone does not count as a change.
        return routing != order.getRouting() || exchange != order.getExchange() ||
                status != order.getStatus();
    }

    public RouteDestination reject(String rejectReason) {
        setStatus(OrderStatus.REJECTED);
        setReason(rejectReason);
        return this;
    }

    public RouteDestination toReview() {
        setStatus(OrderStatus.WAIT_REV);
        setRouting(Routing.STOCK_LOAN);
        return this;
    }

    public RouteDestination fromReview() {
        setRouting(Routing.DEFAULT); // non-STOCK_LOAN
        setStatus(OrderStatus.ACCEPTED);
        return this;
    }

    /**
     * The snapshot takes the current fields, so call it after applying the rule's changes to
     * record the state that rule left behind.
     */
    public void storeRouteTrailItem(RoutingRule rule) {
        OrderRouteInfo routeInfo = new OrderRouteInfo(rule, routing, exchange, status);
        if (routeTrail.isEmpty()) {
            routeTrail = new ArrayList<>();
        }
        routeTrail.add(routeInfo);
    }

    public List<OrderRouteInfo> getRouteTrail() {
        return routeTrail;
    }
}
