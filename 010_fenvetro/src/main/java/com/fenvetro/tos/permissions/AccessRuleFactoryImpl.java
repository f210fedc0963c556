/*
 * Builds BasicRule instances from key/value pairs by looking up the key, by name, among the
 * permissions given at construction. The staff factory uses context "tos.staff" and the
 * StaffPermission values.
 */
package com.fenvetro.tos.permissions;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRuleFactory;
import com.fenvetro.security.auth.permissions.BasicRule;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;

import java.util.HashMap;
import java.util.Map;

public class AccessRuleFactoryImpl implements AccessRuleFactory {
    private final String context;
    private final Map<String, Permission> permissionMap = new HashMap<>();

    public AccessRuleFactoryImpl(String context, Permission[] permissions) {
        this.context = context;
        for (Permission permission : permissions) {
            // Permissions that share a name overwrite each other, so the last one in the array
            // wins.
            permissionMap.put(permission.getName(), permission);
        }
    }

    public static AccessRuleFactory getStaffPermissionRuleFactory() {
        return new AccessRuleFactoryImpl("tos.staff", StaffPermission.values());
    }

    /**
     * Returns null for an unknown permission name, or for a value that is not an exact Access
     * constant name.
     */
    public KeyValueRule getRule(String key, String value) {
        Permission p = permissionMap.get(key);
        if (p == null) {
            return null;
        }
        try {
            return new BasicRule(p, Access.valueOf(value));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getContext() {
        return context;
    }
}
