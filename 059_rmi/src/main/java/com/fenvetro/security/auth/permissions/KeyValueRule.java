package com.fenvetro.security.auth.permissions;

/**
 * A rule stored as a key and a value, which an {@link AccessRuleFactory} turns back into the rule.
 */
public interface KeyValueRule extends AccessRule {
    String getKey();

    String getValue();
}
