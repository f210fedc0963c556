/*
 * Lists the three volatility kinds, each with a localized label, and maps a label back to its
 * mode.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum VolatilityMode {
    IMPLIED(LocalizerHook.getString_u("userbase.pstate.Constants.ImpliedVolatility", "Implied Volatility")),
    INDEX(LocalizerHook.getString_u("userbase.pstate.Constants.VolatilityIndex", "Volatility Index")),
    HISTORICAL(LocalizerHook.getString_u("userbase.pstate.Constants.HistoricalVolatility", "Historical Volatility"));

    /**
     * Holds only the HISTORICAL and INDEX labels, in that order; IMPLIED has no entry, so
     * labelValues offers two choices.
     */
    private static final String[] LABELS = new String[2];
    private final String labelText;

    static {
        LABELS[0] = HISTORICAL.getLabelText();
        LABELS[1] = INDEX.getLabelText();
    }

    VolatilityMode(String labelText) {
        this.labelText = labelText;
    }

    public String getLabelText() {
        return labelText;
    }

    public static String[] labelValues() {
        return LABELS;
    }

    /**
     * Matches on exact label text and returns null when no mode's label equals the argument,
     * including when the argument is null.
     */
    public static VolatilityMode getModeByLabel(String label) {
        for (VolatilityMode mode : values()) {
            if (mode.getLabelText().equals(label))
                return mode;
        }
        return null;
    }
}
