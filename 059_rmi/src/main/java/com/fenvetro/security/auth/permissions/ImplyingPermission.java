package com.fenvetro.security.auth.permissions;

/**
 * A permission that, once granted, grants others too.
 */
public interface ImplyingPermission extends Permission {
    /**
     * Whether this permission, granted with the given access, grants the other permission.
     */
    boolean implies(Permission permission, Access access);

    /**
     * The context of the rule factory that names this permission.
     */
    String getContext();
}
