/*
 * On/off switch parsed from its exact constant name.
 */
package com.fenvetro.tos.enums;

import org.jetbrains.annotations.Nullable;

public enum CNBCMode {
    ON, OFF;

    @Nullable
    public static CNBCMode find(String name, CNBCMode defValue) {
        for (CNBCMode mode : CNBCMode.values())
            if (mode.name().equals(name))
                return mode;
        return defValue;
    }
}
