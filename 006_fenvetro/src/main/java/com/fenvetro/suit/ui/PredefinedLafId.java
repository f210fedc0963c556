package com.fenvetro.suit.ui;

/**
 * Ids of the built-in looks of the client, as stored in its settings.
 */
public enum PredefinedLafId {
    DARK(false),
    BRIGHT(true),
    HIGH_CONTRAST_DARK(false),
    HIGH_CONTRAST_BRIGHT(true),
    OLD_TOS(false),
    CHINESE_DARK(false),
    CHINESE_BRIGHT(true),
    SSE_BRIGHT(true);

    private final boolean bright;

    PredefinedLafId(boolean bright) {
        this.bright = bright;
    }

    public String getId() {
        return name();
    }

    /**
     * Bright looks show the launcher in its bright colors; all others, and unknown ids, in dark.
     */
    public static boolean isBrightId(String id) {
        for (PredefinedLafId laf : values()) {
            if (laf.getId().equals(id)) {
                return laf.bright;
            }
        }
        return false;
    }
}
