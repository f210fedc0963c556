package com.fenvetro.tos.permissions.routing;

import com.fenvetro.security.auth.permissions.AbstractPermission;
import com.fenvetro.tos.enums.Routing;

/**
 * Represents permission for the particular routing with the particular access level.
 */
public class RoutingPermission extends AbstractPermission {

    static final String CONTEXT = "tos.routing";
    public static final String PREFIX = CONTEXT + ".";

    private final Routing routing;
    private final RoutingAccess access;

    /**
     * The name is the prefix, the routing name and the access joined by dots, e.g.
     * "tos.routing.<routing>.ALLOW".
     */
    private RoutingPermission(Routing routing, RoutingAccess access) {
        super(PREFIX + routing.name() + "." + access);
        this.routing = routing;
        this.access = access;
    }

    /**
     * Returns the permission for the given routing with the given access level.
     *
     * @param routing the given routing
     * @param access access level
     * @return the permission for the given routing with the given access level
     */
    public static RoutingPermission get(Routing routing, RoutingAccess access) {
        // Each call creates a new instance; nothing is cached here.
        return new RoutingPermission(routing, access);
    }

    public Routing getRouting() {
        return routing;
    }

    public RoutingAccess getAccess() {
        return access;
    }

    @Override
    public String getDescription() {
        return access + " routing " + routing.name();
    }
}
