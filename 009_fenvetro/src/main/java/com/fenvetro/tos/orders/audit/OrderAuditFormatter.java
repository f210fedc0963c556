/*
 * Builds one-line audit strings for an order. Each starts with the order description from
 * DataFormatters.DEFAULT plus filled and working quantities, then adds status, routing, an
 * optional rule number in parentheses, the exchange, and an incarnation suffix only for
 * reincarnated orders. toOrderStateAudit takes status, routing and exchange from the order itself;
 * toOrderRoutingAudit takes them from an OrderRouteInfo.
 */
package com.fenvetro.tos.orders.audit;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.routing.RoutingRule;
import com.fenvetro.tos.routing.OrderRouteInfo;
import com.fenvetro.tos.util.DataFormatters;

public final class OrderAuditFormatter {
    private OrderAuditFormatter() {}

    public static String toOrderStateAudit(OrderData orderData) {
        // Passes null for both the rule and the audit, so neither the rule number nor any trailing
        // text appears.
        return toOrderStateAudit(orderData, null, null);
    }

    /**
     * Any audit text is appended with no separating space, so callers must supply a leading space
     * if they want one.
     */
    public static String toOrderStateAudit(final OrderData order, final RoutingRule lastRoutingRule, final String audit) {
        return baseOrderDescription(order) +
                " " + order.getStatus() + " routed " + order.getRouting() + routingRuleNumber(lastRoutingRule) +
                " exchange " + order.getExchange() +
                incarnation(order) +
                (audit != null ? audit : "");
    }

    private static String routingRuleNumber(RoutingRule lastRoutingRule) {
        // A rule numbered 3 yields "(3)", placed directly after the routing with no space between.
        return lastRoutingRule != null ? "(" + lastRoutingRule.getNum() + ")" : "";
    }

    public static String toOrderRoutingAudit(final OrderData order, final OrderRouteInfo orderRouteInfo) {
        return baseOrderDescription(order) +
                " " + orderRouteInfo.getStatus() + " routed " + orderRouteInfo.getRouting() + routingRuleNumber(orderRouteInfo.getRoutingRule()) +
                " exchange " + orderRouteInfo.getExchange() +
                incarnation(order);
    }

    private static String baseOrderDescription(final OrderData order) {
        return DataFormatters.DEFAULT.appendOrderDescription(new StringBuilder(), order) +
                " filled " + order.getFilledQuantity() + " working " + order.getWorkingQuantity();
    }

    private static String incarnation(final OrderData order) {
        return order.isReincarnated() ? " incarnation " + order.getIncarnation() : "";
    }

}
