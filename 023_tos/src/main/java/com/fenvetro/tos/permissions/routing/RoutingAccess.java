package com.fenvetro.tos.permissions.routing;

import com.fenvetro.tos.enums.Routing;

/**
 * Possible access levels for routing
 */
public enum RoutingAccess {
    /**
     * Declaration order is the ranking that rule checks compare: DENY, then NONE, then ALLOW.
     */
    DENY,  // deny routing
    NONE,  // not allow routing
    ALLOW; // allow routing

    public RoutingPermission to(Routing routing) {
        return RoutingPermission.get(routing, this);
    }
}
