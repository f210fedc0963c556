/*
 * Represents a request for one Invisible Shield mode as a permission, so rules can match it by
 * comparing the mode it carries.
 */
package com.fenvetro.tos.permissions.invisibleshield;

import com.fenvetro.security.auth.permissions.Permission;

/**
 * Permission that defines Invisible Shield mode for a user.
 */
public class TosInvisibleShieldPermission implements Permission {
    public static final String NAME = "tos.custom.INVISIBLE_SHIELD_MODE";
    public static final String DESCRIPTION = "Invisible Shield mode";

    private final TosInvisibleShieldMode mode;

    public TosInvisibleShieldPermission(TosInvisibleShieldMode mode) {
        this.mode = mode;
    }

    @Override
    public String getName() {
        // The name joins the shared key with the mode, so for TG_2_TO_MAX it is
        // tos.custom.INVISIBLE_SHIELD_MODE.TG_2_TO_MAX and each mode gets a distinct name.
        return NAME + "." + mode;
    }

    public String getDescription() {
        return getName();
    }

    public TosInvisibleShieldMode getMode() {
        return mode;
    }
}
