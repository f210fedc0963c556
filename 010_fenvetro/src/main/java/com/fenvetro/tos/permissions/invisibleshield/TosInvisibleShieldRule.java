/*
 * Grants access to exactly one Invisible Shield mode. check allows a TosInvisibleShieldPermission
 * whose mode equals the rule's mode and returns NONE for anything else, so this rule never denies.
 * The key is the shared permission name and the value is the mode constant name, the same pair the
 * factory parses back into a rule.
 */
package com.fenvetro.tos.permissions.invisibleshield;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;

/**
 * Base access rule for granting permissions to certain Invisible Shield mode.
 */
public class TosInvisibleShieldRule implements KeyValueRule {
    private static final long serialVersionUID = 1282391284726894077L;

    private final TosInvisibleShieldMode mode;

    public TosInvisibleShieldRule(TosInvisibleShieldMode mode) {
        this.mode = mode;
    }

    public String getKey() {
        return TosInvisibleShieldPermission.NAME;
    }

    public String getValue() {
        return mode.name();
    }

    public Access check(Permission permission) {
        if (!(permission instanceof TosInvisibleShieldPermission))
            return Access.NONE;
        TosInvisibleShieldPermission invisibleShieldPermission = (TosInvisibleShieldPermission)permission;
        // The modes are compared as enum constants, so a rule for TG_2_TO_MAX gives NONE to a
        // TG_3_TO_MAX permission even though both names read like ranges.
        return invisibleShieldPermission.getMode() == mode ? Access.ALLOW : Access.NONE;
    }

    public String getDescription() {
        return mode.name() + ": " + TosInvisibleShieldPermission.DESCRIPTION;
    }

    public String getContext() {
        return TosInvisibleShieldPermission.NAME;
    }
}
