/*
 * A fixed set of cell states. Each state is one shared instance that wraps an integer code, so
 * callers compare states with ==. convert maps a code back to its instance.
 */
package com.fenvetro.tos.ui.user.gadgets.games.minesweeper;

public class CellState {
    public static final CellState UNKNOWN_STATE = new CellState(16384);
    public static final CellState MARKED_STATE = new CellState(32768);
    public static final CellState QUESTION_STATE = new CellState(65536);
    public static final CellState DEACTIVATED_STATE = new CellState(131072);
    public static final CellState DETONATED_STATE = new CellState(524288);

    /**
     * Private, so the five constants above are the only instances that can exist.
     */
    private CellState(int state) {
        code = state;
    }

    /**
     * Checks each constant's code in turn. A code that matches no state returns null, so callers
     * must handle null.
     */
    public static CellState convert(int state) {
        if (UNKNOWN_STATE.code == state)
            return UNKNOWN_STATE;
        if (DEACTIVATED_STATE.code == state)
            return DEACTIVATED_STATE;
        if (MARKED_STATE.code == state)
            return MARKED_STATE;
        if (DETONATED_STATE.code == state)
            return DETONATED_STATE;
        if (QUESTION_STATE.code == state)
            return QUESTION_STATE;
        return null;
    }

    protected int code;

    public int getState() {
        return code;
    }
}
