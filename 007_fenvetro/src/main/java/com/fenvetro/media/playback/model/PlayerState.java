package com.fenvetro.media.playback.model;

/**
 * What a player is doing.
 */
public enum PlayerState {
    /**
     * Nothing is open, or the stream has played to its end.
     */
    STOPPED,
    /**
     * Waiting for the packets at the position to be loaded.
     */
    LOADING,
    /**
     * Playing at the play rate; a rate of 0 is a pause.
     */
    PLAYING
}
