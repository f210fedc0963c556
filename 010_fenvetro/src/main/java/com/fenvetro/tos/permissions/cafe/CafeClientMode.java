/*
 * Client modes; getPermission returns a new CafeClientPermission for this mode.
 */
package com.fenvetro.tos.permissions.cafe;

public enum CafeClientMode {
    KEEP, CAFE, LEGACY, SERVER;

    public CafeClientPermission getPermission() {
        return new CafeClientPermission(this);
    }
}
