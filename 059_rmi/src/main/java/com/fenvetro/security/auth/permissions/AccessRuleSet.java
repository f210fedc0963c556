package com.fenvetro.security.auth.permissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The rules of a user taken together: a permission is denied when any rule denies it, else
 * allowed when any rule allows it, else NONE.
 */
public class AccessRuleSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<AccessRule> rules;

    public AccessRuleSet(Collection<? extends AccessRule> rules) {
        this.rules = new ArrayList<>(rules);
    }

    public Access check(Permission permission) {
        Access result = Access.NONE;
        for (AccessRule rule : rules) {
            Access access = rule.check(permission);
            if (access == Access.DENY)
                return Access.DENY;
            if (access == Access.ALLOW)
                result = Access.ALLOW;
        }
        return result;
    }
}
