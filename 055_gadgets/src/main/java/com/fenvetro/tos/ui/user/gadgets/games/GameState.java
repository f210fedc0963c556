/*
 * Lists the states a game can be in, from setup to won or lost.
 */
package com.fenvetro.tos.ui.user.gadgets.games;

public enum GameState {
    INIT,
    STARTED,
    RUNNING,
    PAUSED,
    WON,
    LOST,
    BUSY
}
