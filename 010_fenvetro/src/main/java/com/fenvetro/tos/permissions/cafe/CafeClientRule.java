/*
 * Key/value rule that grants one CafeClientMode. It stores NAME as the key and the mode name as
 * the value, which is the pair CafeClientRuleFactory parses back.
 */
package com.fenvetro.tos.permissions.cafe;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;

public class CafeClientRule implements KeyValueRule {
    private static final long serialVersionUID = -3601867902207325366L;

    private final CafeClientMode mode;

    public CafeClientRule(CafeClientMode mode) {
        this.mode = mode;
    }

    @Override
    public String getKey() {
        // The key omits the mode suffix that CafeClientPermission names carry.
        return CafeClientPermission.NAME;
    }

    @Override
    public String getValue() {
        return mode.name();
    }

    @Override
    public Access check(Permission permission) {
        if (!(permission instanceof CafeClientPermission)) {
            return Access.NONE;
        }
        CafeClientPermission cafeClientPermission = (CafeClientPermission) permission;
        // Returns ALLOW only when the permission's mode equals this rule's, so a CAFE rule returns
        // NONE for LEGACY; StrongCafeClientRule converts such NONE results to DENY.
        return cafeClientPermission.getMode() == mode ? Access.ALLOW : Access.NONE;
    }

    @Override
    public String getDescription() {
        return mode.name() + ": " + CafeClientPermission.DESCRIPTION;
    }

    @Override
    public String getContext() {
        return CafeClientPermission.NAME;
    }
}
