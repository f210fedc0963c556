package com.fenvetro.security.auth.permissions;

/**
 * What a rule says of a permission: it allows it, denies it, or says nothing (NONE), leaving the
 * decision to other rules.
 */
public enum Access {
    NONE,
    ALLOW,
    DENY
}
