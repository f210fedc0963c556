/*
 * Maps libvlc's numeric log levels to named constants. The static block fills a lookup table from
 * values(), so level(int) turns a number back into its constant. Numbers not listed, such as 1,
 * give null.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import java.util.HashMap;
import java.util.Map;

public enum libvlc_log_level_e {
    DEBUG (0),
    NOTICE (2),
    WARNING (3),
    ERROR (4);

    private static final Map<Integer, libvlc_log_level_e> INT_MAP = new HashMap<>();

    static {
        for (libvlc_log_level_e event : libvlc_log_level_e.values()) {
            INT_MAP.put(event.intValue, event);
        }
    }

    public static libvlc_log_level_e level(int intValue) {
        return INT_MAP.get(intValue);
    }

    private final int intValue;

    libvlc_log_level_e(int intValue) {
        this.intValue = intValue;
    }

    public int intValue() {
        return intValue;
    }
}
