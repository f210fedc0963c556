package com.fenvetro.tos.ui.user.qsheet;

/**
 * Global QSheetPanel internal widgets spacing constants
 */
public interface QSheetSpacing {
    /**
     * Both margins are equal, so inner widgets sit symmetrically.
     */
    int LEFT_MARGIN = 40;
    int RIGHT_MARGIN = 40;
}
