package com.fenvetro.tos.ui.user.gadgets.games.minesweeper;

import com.fenvetro.tos.ui.user.gadgets.games.GameState;

import java.util.EventListener;

/**
 * dataChanged bounds are inclusive. gameStatusChanged also fires with STARTED on every restart,
 * and timeChanged fires once per second while the clock runs.
 */
public interface MineSweeperModelListener extends EventListener {

    /**
     * Fired when the game time changes.
     * @param time The time of the game in seconds.
     */
    public void timeChanged(int time);

    /**
     * Fired, when the data of the field changed.
     * @param min_row The min row of the changed data region.
     * @param min_col The min column of the changed data region.
     * @param max_row The max row of the changed data region.
     * @param max_col The max column of the changed data region.
     */
    public void dataChanged(int min_row, int min_col, int max_row, int max_col);

    /**
     * Fired, when the state of the game changed.
     * @param state The state of the game.
     */
    public void gameStatusChanged(GameState state);
}
