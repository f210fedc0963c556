/*
 * Two-valued status with a boolean view; valueOf(boolean) maps true to ENABLED and false to
 * DISABLED, and isEnabled maps back, overloading the enum's own valueOf(String).
 */
package com.fenvetro.tos.ui.user.bookmap.utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public enum BookMapStatus {

    ENABLED(true), DISABLED(false);

    private final boolean enabled;

    BookMapStatus(boolean enabled) {
        this.enabled = enabled;
    }

    @NotNull
    public static BookMapStatus valueOf(boolean enabled) {
        return enabled ? ENABLED : DISABLED;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
