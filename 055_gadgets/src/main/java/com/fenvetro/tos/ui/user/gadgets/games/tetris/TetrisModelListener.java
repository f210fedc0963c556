/*
 * Callbacks from TetrisModel: gameStatusChanged on each state change, and dataChanged, always
 * called with zeros, after moves and placements.
 */
package com.fenvetro.tos.ui.user.gadgets.games.tetris;

import com.fenvetro.tos.ui.user.gadgets.games.GameState;

import java.util.EventListener;

/**
 * Listener for gadget model events.
 */
public interface TetrisModelListener extends EventListener {

    void gameStatusChanged(GameState game_status);

    void dataChanged(int field_from, int field_to, int inits_from, int inits_to);
}
