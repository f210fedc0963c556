/*
 * On/off mode looked up by exact constant name.
 */
package com.fenvetro.tos.enums;

public enum OnAirMode {
    ON, OFF;

    /**
     * Null or unmatched names return def_mode.
     */
    public static OnAirMode find(String name, OnAirMode def_mode) {
        for (OnAirMode m : OnAirMode.values())
            if (m.name().equals(name))
                return m;
        return def_mode;
    }
}
