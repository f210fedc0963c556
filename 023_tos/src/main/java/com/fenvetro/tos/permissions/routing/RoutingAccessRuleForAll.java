/*
 * Holds one access level that applies to every routing. The rule is stored under the routing
 * prefix plus "all", with the level name as its value. check ranks the level against each routing
 * permission it is asked about.
 */
package com.fenvetro.tos.permissions.routing;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.permissions.AdvancedRule;

/**
 * Rule of type ${tos.routing.all}.
 */
public class RoutingAccessRuleForAll extends AdvancedRule {
    private static final long serialVersionUID = 8653531120019238764L;

    private static final String SUFFIX = "all";
    private static final String KEY = RoutingPermission.PREFIX + SUFFIX;

    private final RoutingAccess access;

    /**
     * Returns null unless the suffix is exactly "all". A null suffix also yields null, because
     * equals is called on the constant.
     */
    static RoutingAccessRuleForAll createFromSuffix(String suffix, RoutingAccess access) {
        if (!SUFFIX.equals(suffix))
            return null;
        return new RoutingAccessRuleForAll(access);
    }

    public RoutingAccessRuleForAll(RoutingAccess access) {
        this.access = access;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String getValue() {
        return access.name();
    }

    public RoutingAccess getAccess() {
        return access;
    }

    @Override
    public Access check(Permission permission) {
        if (permission instanceof RoutingPermission) {
            RoutingPermission rp = (RoutingPermission) permission;
            // A DENY rule refuses every routing permission outright, whatever level is requested.
            if (access == RoutingAccess.DENY)
                return Access.DENY;
            // Levels compare by declaration order, DENY < NONE < ALLOW. For example, rule NONE
            // against a requested ALLOW gives -1, so NONE; rule ALLOW covers any request.
            return access.compareTo(rp.getAccess()) >= 0 ? Access.ALLOW : Access.NONE;
        }
        // Permissions of any other type are left undecided.
        return Access.NONE;
    }

    @Override
    public String getDescription() {
        return access + " access to all routings";
    }

    @Override
    public String getContext() {
        return RoutingPermission.CONTEXT;
    }
}
