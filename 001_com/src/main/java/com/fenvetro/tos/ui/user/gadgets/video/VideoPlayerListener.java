/*
 * Callbacks with no arguments for playback errors, start and stop.
 */
package com.fenvetro.tos.ui.user.gadgets.video;

public interface VideoPlayerListener {
    void errorOccurred();

    void startPlaying();

    void stopPlaying();
}
