/*
 * Lists the ways invalid credentials are handled, each with a display name shown in the GUI.
 */
package com.fenvetro.tos.data.params;

import com.fenvetro.tos.enums.GuiNameProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum InvalidCredentialsFlow implements GuiNameProvider {
    LEGACY("Legacy"),
    SCHW_CD1_INTEGRATION("SCHW CD1 Invalid credentials");

    private final String guiName;

    InvalidCredentialsFlow(String guiName) {
        this.guiName = guiName;
    }

    public String getGuiName() {
        return this.guiName;
    }

    @NotNull
    public static InvalidCredentialsFlow parse(@Nullable String name) {
        for (InvalidCredentialsFlow mode : values()) {
            // Matches the constant name case-insensitively; for example "schw_cd1_integration"
            // gives SCHW_CD1_INTEGRATION.
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        // Null or unknown text falls back to LEGACY rather than failing.
        return LEGACY;
    }
}
