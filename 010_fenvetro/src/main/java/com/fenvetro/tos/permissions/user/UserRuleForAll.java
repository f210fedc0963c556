package com.fenvetro.tos.permissions.user;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.permissions.AdvancedRule;

/**
 * The advanced definition of a user access rule.
 * This rule works for all users at once and does not depend
 * on any specific information about the user except his
 * <i>ability</i> to access a particular resource.
 */
public class UserRuleForAll extends AdvancedRule {
    private static final long serialVersionUID = 321357964321357L;

    private static final String SUFFIX = "all";
    /**
     * The key is always "tos.user.all".
     */
    private static final String KEY = UserPermission.PREFIX + SUFFIX;

    private final UserAccess access;

    public UserRuleForAll(UserAccess access) {
        this.access = access;
    }

    public UserAccess getAccess() {
        return access;
    }

    public String getKey() {
        return KEY;
    }

    public String getValue() {
        return access.name();
    }

    public Access check(Permission permission) {
        if (!(permission instanceof UserPermission))
            return Access.NONE;
        UserPermission up = (UserPermission) permission;
        // The user identity is ignored and only levels are compared, so a READ rule here allows
        // READ on every user's data.
        return access.compareTo(up.getAccess()) >= 0 ? Access.ALLOW : Access.NONE;
    }

    public String getContext() {
        // Shared "tos.user" context, unlike UserRule, whose context is its full key.
        return UserPermission.CONTEXT;
    }

    public String getDescription() {
        return access + " access to user data for all users";
    }

    public static KeyValueRule createFromSuffix(String suffix, String value) {
        try {
            // Only the exact suffix "all" matches. An unknown level yields null instead of
            // throwing.
            return SUFFIX.equals(suffix) ? new UserRuleForAll(UserAccess.valueOf(value)) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
