package com.fenvetro.media.voice;

/**
 * Tells the current playback position, in milliseconds.
 */
public interface PositionProvider {
    long getPosition();
}
