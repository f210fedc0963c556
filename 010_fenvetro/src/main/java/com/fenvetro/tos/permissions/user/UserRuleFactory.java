/*
 * Parses tos.user.<suffix> keys by trying the rule types in order: the all rule, then a
 * single-user id, then a FIELD:value wildcard. It returns the first non-null rule, or null if none
 * match.
 */
package com.fenvetro.tos.permissions.user;

import com.fenvetro.security.auth.permissions.AccessRuleFactory;
import com.fenvetro.security.auth.permissions.KeyValueRule;

public class UserRuleFactory implements AccessRuleFactory {
    public String getContext() {
        return UserPermission.CONTEXT;
    }

    public KeyValueRule getRule(String key, String value) {
        if (!key.startsWith(UserPermission.PREFIX))
            return null;
        String suffix = key.substring(UserPermission.PREFIX.length());
        // An invalid access value makes every creator return null, so the whole result is null.
        KeyValueRule rule = UserRuleForAll.createFromSuffix(suffix, value);
        if (rule == null)
            rule = UserRule.createFromSuffix(suffix, value);
        if (rule == null)
            rule = UserRuleForWildcard.createFromSuffix(suffix, value);
        return rule;
    }
}
