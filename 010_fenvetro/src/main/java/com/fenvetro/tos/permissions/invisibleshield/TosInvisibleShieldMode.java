package com.fenvetro.tos.permissions.invisibleshield;

/**
 * Modes of Invisible Shield (that can be listed in a permission as
 * value for {@link TosInvisibleShieldPermission#NAME} context).
 */
public enum TosInvisibleShieldMode {
    DISABLED,
    TG_1_TO_MAX,
    TG_2_TO_MAX,
    TG_3_TO_MAX,
    TG_4_TO_MAX,
    TG_5_TO_MAX,
    TG_6_TO_MAX;

    /**
     * Each call creates a new permission; the mode's constant name becomes the suffix of its name.
     */
    public TosInvisibleShieldPermission getPermission() {
        return new TosInvisibleShieldPermission(this);
    }
}
