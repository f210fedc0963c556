/*
 * Routing filter for the active-routing audit type: it passes null as the first parent constructor
 * argument, so only the routing name is supplied.
 */
package com.fenvetro.tos.audit.filters;

public class ActiveRoutingAuditFilter extends RoutingAuditFilter {
    private static final long serialVersionUID = -3026540996124278972L;

    public ActiveRoutingAuditFilter(String routingName) {
        super(null, routingName);
    }

    @Override
    public TypeName getName() {
        return TypeName.ACTIVE_ROUTING;
    }

    @Override
    public String toString() {
        // The text is labelled with the parent's class name and shows just the routing name.
        return "RoutingAuditFilter{" +
                "routingName='" + getRoutingName() + '\'' +
                '}';
    }
}
