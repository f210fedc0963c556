package com.fenvetro.tos.gui.widgets;

/**
 * Told when the OK (or Apply) button of an {@link OkCancelPanel} is pressed.
 */
public interface OkButtonHandler {

    void handleOkButton();
}
