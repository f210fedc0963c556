/*
 * Unchecked exception whose message puts a fixed player-initialization notice in front of the
 * given reason.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

public class VideoPlayerInitializationException extends RuntimeException {
    private static final long serialVersionUID = 5764674729575216823L;
    public VideoPlayerInitializationException(String message) {
        super("Can not initialize embedded video player. Reason: " + message);
    }
}
