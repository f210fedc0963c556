package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.pcontext.PropertyKey;

public interface CaptureController {
    /**
     * Property key for obtaining this controller.
     */
    PropertyKey<CaptureController> KEY = new PropertyKey<>(CaptureController.class);

    /**
     * Starts the specified capture source.
     */
    void start();

    /**
     * Stops sending frames of the screen (pause screen show).
     */
    void setDisabled(boolean disabled);

    /**
     * Returns chat ID.
     */
    int getChatId();

    /**
     * Indicates whether the screen capturing is in progress.
     */
    boolean isCapturingActive();
}
