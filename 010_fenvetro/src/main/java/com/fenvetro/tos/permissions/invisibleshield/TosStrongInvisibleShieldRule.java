/*
 * Wraps a TosInvisibleShieldRule and turns its abstentions into denials. The wrapped rule's ALLOW
 * passes through, and every other result becomes DENY, including the result for permissions of
 * unrelated types.
 */
package com.fenvetro.tos.permissions.invisibleshield;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRule;
import com.fenvetro.security.auth.permissions.Permission;

/**
 * Advanced access rule for granting permissions to certain Invisible Shield mode,
 * which denies every other mode.
 */
public class TosStrongInvisibleShieldRule implements AccessRule {
    private static final long serialVersionUID = 4890128461849138066L;

    private final TosInvisibleShieldRule rule;

    public TosStrongInvisibleShieldRule(TosInvisibleShieldRule rule) {
        this.rule = rule;
    }

    public Access check(Permission permission) {
        // For a wrapped rule on TG_1_TO_MAX, a TG_4_TO_MAX permission gets DENY rather than NONE.
        return rule.check(permission) == Access.ALLOW ? Access.ALLOW : Access.DENY;
    }

    public String getDescription() {
        return "STRONG " + rule.getDescription();
    }

    public String getContext() {
        return rule.getContext();
    }
}
