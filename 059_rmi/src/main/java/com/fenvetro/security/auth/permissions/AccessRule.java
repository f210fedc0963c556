package com.fenvetro.security.auth.permissions;

import java.io.Serializable;

/**
 * Decides the access to permissions: ALLOW or DENY for those it covers, NONE for the rest.
 */
public interface AccessRule extends Serializable {
    Access check(Permission permission);

    String getDescription();

    /**
     * The context of the rule factory that makes rules of this kind.
     */
    String getContext();
}
