/*
 * Permission for one CafeClientMode, named by appending the mode to NAME, e.g.
 * "tos.custom.CAFE_CLIENT_MODE.CAFE". The description repeats that name, while CafeClientRule uses
 * DESCRIPTION.
 */
package com.fenvetro.tos.permissions.cafe;

import com.fenvetro.security.auth.permissions.Permission;

public class CafeClientPermission implements Permission {
    public static final String NAME = "tos.custom.CAFE_CLIENT_MODE";
    public static final String DESCRIPTION = "Client CAFE mode";

    private final CafeClientMode mode;

    public CafeClientPermission(CafeClientMode mode) {
        this.mode = mode;
    }

    @Override
    public String getName() {
        return NAME + "." + mode;
    }

    public String getDescription() {
        return getName();
    }

    public CafeClientMode getMode() {
        return mode;
    }
}
