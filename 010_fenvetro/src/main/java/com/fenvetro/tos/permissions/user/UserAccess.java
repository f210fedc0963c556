package com.fenvetro.tos.permissions.user;

import com.fenvetro.tos.data.UserIdentity;

/**
 * Specifies how user data may be accessed.
 * Access levels are compared using their ordinals so
 * that an access level of higher ordinal includes access
 * levels of lower ordinal.
 */
public enum UserAccess {
    /**
     * Order matters because rules compare levels with compareTo. New levels must be placed by
     * ascending strength.
     */
    NONE, READ, WRITE;

    public UserPermission to(UserIdentity userIdentity) {
        return UserPermission.get(userIdentity, this);
    }
}
