/*
 * An LMS mode that is parsed from text, plus the rule for merging the client and server settings.
 */
package com.fenvetro.tos.data.params;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public enum LmsMode {
    ENABLED,
    DISABLED,
    UNSPECIFIED;

    @NotNull
    public static LmsMode parse(@Nullable String name) {
        for (LmsMode mode : values()) {
            // Matches case-insensitively; null or unknown text gives UNSPECIFIED.
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return UNSPECIFIED;
    }

    @NotNull
    public static LmsMode combine(@NotNull LmsMode clientMode, @NotNull LmsMode serverMode) {
        // DISABLED on either side wins; otherwise the server's mode is used unless it is
        // UNSPECIFIED, so a client ENABLED with a server UNSPECIFIED gives ENABLED.
        if (clientMode == DISABLED || serverMode == DISABLED) {
            return DISABLED;
        }
        return serverMode == UNSPECIFIED ? clientMode : serverMode;
    }

}
