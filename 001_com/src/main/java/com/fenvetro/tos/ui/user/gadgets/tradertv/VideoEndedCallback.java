/*
 * Callback handed to the video player for a finished video.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

public interface VideoEndedCallback {
    void processVideoEnded();
}
