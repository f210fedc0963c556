package com.fenvetro.security.auth.permissions;

/**
 * Turns stored keys and values of one context back into rules.
 */
public interface AccessRuleFactory {
    /**
     * The rule for the key and value, or null when this factory does not know them.
     */
    KeyValueRule getRule(String key, String value);

    String getContext();
}
