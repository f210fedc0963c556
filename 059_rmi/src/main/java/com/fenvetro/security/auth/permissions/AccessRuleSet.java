package com.fenvetro.security.auth.permissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The rules of a user taken together: a permission is denied when any rule of its context denies
 * it, else allowed when any allows it, else NONE. A rule's context is the permission name it
 * covers or a dotted part of it, so "tos.chat.10" covers "tos.chat.10.VIEW" but not
 * "tos.chat.100.VIEW" or "tos.feature.CHAT_SEMINARS".
 */
public class AccessRuleSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<AccessRule> rules;

    public AccessRuleSet(Collection<? extends AccessRule> rules) {
        this.rules = new ArrayList<>(rules);
    }

    public Access check(Permission permission) {
        Access result = Access.NONE;
        String name = permission.getName();
        for (AccessRule rule : rules) {
            String context = rule.getContext();
            if (context != null && !name.equals(context) && !name.startsWith(context + "."))
                continue;
            Access access = rule.check(permission);
            if (access == Access.DENY)
                return Access.DENY;
            if (access == Access.ALLOW)
                result = Access.ALLOW;
        }
        return result;
    }
}
