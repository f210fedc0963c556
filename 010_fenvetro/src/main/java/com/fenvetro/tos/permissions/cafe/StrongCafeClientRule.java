package com.fenvetro.tos.permissions.cafe;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRule;
import com.fenvetro.security.auth.permissions.Permission;

/**
 * A rule that allows access only for the specified mode of operation, and not for others.
 * In other words, this rule denies every mode other than the allowed one.
 */
public class StrongCafeClientRule implements AccessRule {
    private static final long serialVersionUID = 4890128461849138066L;

    private final CafeClientRule rule;

    public StrongCafeClientRule(CafeClientRule rule) {
        this.rule = rule;
    }

    @Override
    public Access check(Permission permission) {
        // Turns the wrapped rule's NONE into DENY. Every other mode, and every permission that is
        // not a CafeClientPermission, is therefore explicitly denied.
        return rule.check(permission) == Access.ALLOW ? Access.ALLOW : Access.DENY;
    }

    @Override
    public String getDescription() {
        return "STRONG " + rule.getDescription();
    }

    @Override
    public String getContext() {
        return rule.getContext();
    }
}
