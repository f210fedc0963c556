package com.fenvetro.tos.ui.user.screenshow;

/**
 * Receives capture activity, pause and close notifications; a closed capture can never be started
 * again.
 */
public interface CaptureListener {

    /**
     * This is notified when capturing activity changes.
     * @param active {@code true} if capturing is activated.
     */
    void notifyActive(boolean active);

    /**
     * This is notified when capturing disabled state (pause) changes.
     * @param disabled {@code true} if capturing is disabled.
     */
    void notifyDisabled(boolean disabled);

    /**
     * This is notified when capturing is closed and it cannot be started any more.
     */
    void notifyClosed();
}
