package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Arrow direction for Phase scores: up, down or no arrow at all.
 */
public enum PhaseScoresArrow {
    /**
     * Up arrow
     */
    UP(1, LocalizerHook.getString_u("userbase.centrals.phasescores.PhaseScoresArrow.Up", "Arrow Up")),

    /**
     * Down arrow
     */
    DOWN(-1, LocalizerHook.getString_u("userbase.centrals.phasescores.PhaseScoresArrow.Down", "Arrow Down")),

    /** 
     * Arrow does not exist
     */
    NONE(0, ""); // empty GUI name

    /**
     * Values follow the same sign rule as fromDirection, so fromDirection(getDirection()) returns
     * the same constant for each arrow.
     */
    private final int direction;
    private final String guiName;

    PhaseScoresArrow(int direction, String guiName) {
        this.direction = direction;
        this.guiName = guiName;
    }

    /**
     * Returns arrow direction: positive for UP, negative for DOWN and zero for NONE.
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Returns name for GUI.
     */
    public String getGuiName() {
        return guiName;
    }

    /**
     * Returns arrow type according to the provided direction.
     * 
     * @param direction if negative: DOWN; if zero: NONE; if positive: UP.
     */
    public static PhaseScoresArrow fromDirection(int direction) {
        // Only the sign is used. For example, 5 maps to UP and -3 maps to DOWN, and zero falls
        // through to NONE.
        if (direction > 0) {
            return UP;
        }
        if (direction < 0) {
            return DOWN;
        }
        return NONE;
    }
}
