/*
 * Allows access to a single user's data up to a configured level. check matches a UserPermission
 * by user id and allows it when the rule's level is at least the requested one; otherwise it
 * returns NONE. Keys have the form tos.user.<id>, and the factory builds these rules from that
 * suffix.
 */
package com.fenvetro.tos.permissions.user;

import com.fenvetro.security.auth.permissions.AbstractRule;
import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.data.UserIdentity;

/**
 * The rule that specifies access {@link UserAccess level} to a particular user
 * identified by {@link UserIdentity#getUserId}.
 */
public class UserRule extends AbstractRule {
    private static final long serialVersionUID = 96264968794654657L;

    private final int userId;
    private final UserAccess access;

    public UserRule(int userId, UserAccess access) {
        this.userId = userId;
        this.access = access;
    }

    public String getKey() {
        return UserPermission.PREFIX + userId;
    }

    public String getValue() {
        return access.name();
    }

    public Access check(Permission permission) {
        if (!(permission instanceof UserPermission))
            return Access.NONE;
        UserPermission up = (UserPermission) permission;
        UserIdentity ui = up.getUserIdentity();
        // Ordinal comparison: a WRITE rule allows both READ and WRITE requests for its user, while
        // a READ rule allows NONE and READ but gives NONE for WRITE.
        return ui.getUserId() == userId && access.compareTo(up.getAccess()) >= 0 ? Access.ALLOW : Access.NONE;
    }

    public String getContext() {
        return getKey(); // the precise key of this rule
    }

    public String getDescription() {
        return access + " access to user data for U#" + userId;
    }

    /**
     * Returns null when the suffix is not an integer (NumberFormatException is an
     * IllegalArgumentException) or the value is not a UserAccess name, so the factory can try the
     * next rule type.
     */
    static KeyValueRule createFromSuffix(String suffix, String value) {
        try {
            return new UserRule(Integer.parseInt(suffix), UserAccess.valueOf(value));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
