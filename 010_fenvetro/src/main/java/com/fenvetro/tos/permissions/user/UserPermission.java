/*
 * Describes a request to access one user's data at a given UserAccess level. The name built from
 * the user id and the level is passed to the base class, while rules read the identity and the
 * level directly from the getters.
 */
package com.fenvetro.tos.permissions.user;

import com.fenvetro.security.auth.permissions.AbstractPermission;
import com.fenvetro.tos.data.UserIdentity;

public class UserPermission extends AbstractPermission {
    // constants
    static final String CONTEXT = "tos.user";

    public static final String PREFIX = CONTEXT + ".";

    //==================================================================================================================

    private final UserIdentity userIdentity;
    /**
     * Rules compare this level by enum ordinal, and a rule's level must be at or above it.
     */
    private final UserAccess access;

    //==================================================================================================================

    // Use get method, don't use constructor directly.
    private UserPermission(UserIdentity userIdentity, UserAccess access) {
        // For user id 42 and READ, the name is tos.user.42.READ.
        super(PREFIX + userIdentity.getUserId() + "." + access);
        this.userIdentity = userIdentity;
        this.access = access;
    }

    public static UserPermission get(UserIdentity userIdentity, UserAccess access) {
        // Creates a new instance on each call.
        return new UserPermission(userIdentity, access);
    }

    public UserIdentity getUserIdentity() {
        return userIdentity;
    }

    public UserAccess getAccess() {
        return access;
    }

    @Override
    public String getDescription() {
        // Uses the identity's qualified login rather than the numeric id used in the name.
        return access + " user data for " + userIdentity.getQualifiedLogin();
    }
}
