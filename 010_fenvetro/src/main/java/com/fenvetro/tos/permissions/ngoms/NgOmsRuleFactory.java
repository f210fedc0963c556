/*
 * Builds an NgOmsRule for any key that begins with tos.ngoms., using the full key as the
 * permission name the rule matches.
 */
package com.fenvetro.tos.permissions.ngoms;

import com.fenvetro.security.auth.permissions.AccessRuleFactory;
import com.fenvetro.security.auth.permissions.KeyValueRule;

/**
 * Factory for tos permissions for ngoms handlers.
 */
public class NgOmsRuleFactory implements AccessRuleFactory {
    @Override
    public String getContext() {
        return NgOmsPermission.CONTEXT;
    }

    @Override
    public KeyValueRule getRule(String key, String value) {
        if (!key.startsWith(NgOmsPermission.PREFIX)) {
            return null;
        }
        // The value must be an Access constant name, because Access.valueOf in the rule
        // constructor throws instead of returning null.
        return new NgOmsRule(key, value);
    }
}
