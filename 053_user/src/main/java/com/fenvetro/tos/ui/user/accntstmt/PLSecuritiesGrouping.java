package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Specifies how the securities are grouped in the P&L table
 */
public enum PLSecuritiesGrouping {
    /**
     * All P&L details merged
     */
    OVERALL(LocalizerHook.getString_u("usermonitor.accntstmt.PLSecuritiesGrouping.Overall", "Overall")),

    /**
     * Moved under symbol line
     */
    SYMBOL_GROUPING(LocalizerHook.getString_u("usermonitor.accntstmt.PLSecuritiesGrouping.BySymbol", "by Symbol")),

    /**
     * Moved under master account line
     */
    ACCOUNT_GROUPING(LocalizerHook.getString_u("usermonitor.accntstmt.PLSecuritiesGrouping.ByAccount", "by Account")),

    /**
     * Moved under position subgroup line.
     */
    POSITIONS_SUBGROUP_GROUPING(LocalizerHook.getString_u("usermonitor.accntstmt.PLSecuritiesGrouping.Grouping", "by Positions Group"));

    /**
     * Localized display name shown to the user.
     */
    private final String guiName;

    PLSecuritiesGrouping(String guiName) {
        this.guiName = guiName;
    }

    /**
     * Returns the localized label, so lists can show the constant directly; name() remains the
     * stable identifier.
     */
    @Override
    public String toString() {
        return guiName;
    }
}
