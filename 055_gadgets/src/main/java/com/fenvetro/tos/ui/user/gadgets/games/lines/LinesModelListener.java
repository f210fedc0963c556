/*
 * Receives LinesModel notifications: a cell range to repaint, given by its corner cells, and each
 * game-state change.
 */
package com.fenvetro.tos.ui.user.gadgets.games.lines;

import com.fenvetro.tos.ui.user.gadgets.games.GameState;

import java.util.EventListener;

public interface LinesModelListener extends EventListener {
	void dataChanged(int row1, int col1, int row2, int col2);

	void gameStatusChanged(GameState game_state);
}
