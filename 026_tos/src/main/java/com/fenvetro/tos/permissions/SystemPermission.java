/*
 * Provides a single-instance permission that also serves as an access rule, granting ALLOW for
 * every permission passed to check. Its name, description and context are fixed literals rather
 * than prefix-derived.
 */
package com.fenvetro.tos.permissions;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRule;
import com.fenvetro.security.auth.permissions.Permission;

/**
 * System permission with total access to everything.
 */
public enum SystemPermission implements Permission, AccessRule {
    INSTANCE;

    @Override
    public String getName() {
        return "tos.system";
    }

    @Override
    public String getDescription() {
        return "SYSTEM - total access to everything";
    }

    @Override
    public String getContext() {
        return "tos";
    }

    @Override
    public Access check(Permission permission) {
        // Returns ALLOW without inspecting the argument, so even a null permission is allowed.
        return Access.ALLOW;
    }

    @Override
    public String toString() {
        return getName();
    }
}
